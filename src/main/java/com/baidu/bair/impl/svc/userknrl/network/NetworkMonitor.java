/*
 * Tracks network-type changes for a set of listeners, using NetworkChangeReceiver. init and
 * release are reference counted. Only the first init stores the context and registers the
 * receiver, and only the matching last release unregisters it and clears the listeners. The
 * listener list and lastNetworkType are shared with the receiver and guarded by lock.
 */
package com.baidu.bair.impl.svc.userknrl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.baidu.bair.ext.svc.monitor.LevelListener;
import com.baidu.bair.ext.svc.monitor.Monitor;
import com.baidu.bair.impl.util.DownloadUtil;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetworkUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 此类实现网络状态变化的监控
 */
public final class NetworkMonitor implements Monitor {

    Context context;
    Object lock = new Object();
    /**
     * Starts at 0, so the first connectivity broadcast counts as a change whenever the current
     * type is nonzero.
     */
    int lastNetworkType = 0;
    private AtomicInteger refCount = new AtomicInteger();
    private BroadcastReceiver receiver;
    List listeners;

    public NetworkMonitor() {
        listeners = new LinkedList();
        receiver = new NetworkChangeReceiver(this);
    }

    @Override
    public boolean accept(LevelListener listener) {

        DownloadUtil.checkNotNull(listener);

        // Duplicates are detected with equals, so adding an equal listener a second time returns
        // false and leaves the list unchanged.
        synchronized (lock) {
            for (LevelListener curListener : (List<LevelListener>) listeners) {
                if (curListener.equals(listener)) {
                    return false;
                }
            }

            listeners.add(listener);
        }
        return true;
    }

    @Override
    public boolean dispatch(LevelListener listener) {

        DownloadUtil.checkNotNull(listener);

        synchronized (lock) {
            return listeners.remove(listener);
        }
    }

    @Override
    public int getPriority() {
        // Queries the type live instead of returning lastNetworkType, and it relies on init having
        // stored the context.
        return NetworkUtil.getNetworkType(context);
    }

    @Override
    public int init(Context context) {

        // 将引用计数加一
        if (refCount.incrementAndGet() == 1) {
            this.context = context;

            context.registerReceiver(receiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return 0;
    }

    @Override
    public void release() {
        // 当计数为0时，释放资源
        if (refCount.decrementAndGet() == 0) {
            // Uses the context from the first init, even if later init calls passed other
            // contexts.
            context.unregisterReceiver(receiver);

            synchronized (lock) {
                listeners.clear();
            }
        }
    }

}
