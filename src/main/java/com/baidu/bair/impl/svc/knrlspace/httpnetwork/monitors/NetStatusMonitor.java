/*
 * Singleton broadcast receiver that watches connectivity-change broadcasts and tells a single
 * LevelListener the new network type from NetworkUtil. It remembers the last type it reported, so
 * the listener hears only about real changes, not about every broadcast.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.bair.ext.svc.monitor.LevelListener;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.logging.HttpLog;

public class NetStatusMonitor extends BroadcastReceiver {
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static NetStatusMonitor instance = null;
    public LevelListener listener = null;
    /**
     * Last type passed to the listener, starting at 0. It is updated only when a listener is set,
     * so changes seen while listener is null are not recorded.
     */
    private int networkType = 0;

    private NetStatusMonitor() {

    }

    public static NetStatusMonitor getInstance() {
        if (instance == null) {
            synchronized (NetStatusMonitor.class) {
                if (instance == null) {
                    instance = new NetStatusMonitor();
                }
            }
        }
        return instance;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        HttpLog.info("onReceive");
        if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            HttpLog.info("onReceive1");
            final int netWorkState = NetworkUtil.getNetworkType(context);
            // With type 0 stored and a broadcast reporting 1, the listener gets 1; a second
            // broadcast reporting 1 is ignored.
            if (null != listener && netWorkState != networkType) {
                networkType = netWorkState;
                listener.onChanged(netWorkState);
            }
        } else {
            HttpLog.info("onReceive2");
        }
    }
}
