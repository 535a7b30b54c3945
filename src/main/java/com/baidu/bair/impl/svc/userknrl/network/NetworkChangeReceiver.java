package com.baidu.bair.impl.svc.userknrl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.bair.ext.svc.monitor.LevelListener;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetworkUtil;

import java.util.List;

final class NetworkChangeReceiver extends BroadcastReceiver{
    
    final NetworkMonitor monitor;

    NetworkChangeReceiver(NetworkMonitor networkmonitor) {
        monitor = networkmonitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String str = intent.getAction();
        int i = NetworkUtil.getNetworkType(monitor.context);
        synchronized (monitor.lock) {
            if (str.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    && monitor.lastNetworkType != i) {
                monitor.lastNetworkType = i;

                for (LevelListener curListener : (List<LevelListener>) monitor.listeners) {
                    curListener.onChanged(i);
                }
            }
        }
    }
}
