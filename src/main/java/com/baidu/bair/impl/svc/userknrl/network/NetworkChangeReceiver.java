/*
 * Receives connectivity broadcasts for a NetworkMonitor and notifies the monitor's listeners only
 * when the network type changes. It reads the current type through the monitor's stored context,
 * compares it with lastNetworkType, and stores the new type before calling each listener. All of
 * this runs under the monitor's lock, so listeners cannot be added or removed while notification
 * is in progress.
 */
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
        String action = intent.getAction();
        // The type is read before the lock is taken, and a type equal to the last recorded one
        // produces no callbacks.
        int networkType = NetworkUtil.getNetworkType(monitor.context);
        synchronized (monitor.lock) {
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    && monitor.lastNetworkType != networkType) {
                monitor.lastNetworkType = networkType;

                for (LevelListener curListener : (List<LevelListener>) monitor.listeners) {
                    curListener.onChanged(networkType);
                }
            }
        }
    }
}
