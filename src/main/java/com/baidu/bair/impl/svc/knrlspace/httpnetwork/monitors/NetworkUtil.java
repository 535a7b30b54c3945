package com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current network type as a bitmask: 1 no network, 2 wifi, 4 mobile. Request masks such as 4094
 * (0xffe) take any network; (type & 0xffe) == 0 means offline.
 */
public final class NetworkUtil {

    public static int getNetworkType(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return 2;
            default:
                return 4;
        }
    }
}
