/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not served by a package
 * registry: a device location service that can't be had here. Only the members the app calls.
 *
 * There is no device to ask: start() reports one result to the registered listeners, on the main
 * thread. The address comes from the system property "location.address", written
 * "province,city,district" (later parts may be left out); it gives a network fix. Without the
 * property the result is a failed fix; an app holding neither location permission is refused.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = locate();
                List<BDLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                // listeners may unregister themselves while being told
                for (BDLocationListener listener : copy) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
    }

    private BDLocation locate() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new BDLocation(BDLocation.TypeServerError, null);
        }
        String setting = System.getProperty("location.address", "").trim();
        if (setting.length() == 0) {
            return new BDLocation(BDLocation.TYPE_FAILED, null);
        }
        String[] parts = setting.split(",", -1);
        String province = part(parts, 0);
        String city = part(parts, 1);
        String district = part(parts, 2);
        StringBuilder text = new StringBuilder();
        for (String s : new String[]{province, city, district}) {
            if (s != null) {
                text.append(s);
            }
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation,
                new Address(text.toString(), province, city, district));
    }

    private static String part(String[] parts, int index) {
        if (index >= parts.length) {
            return null;
        }
        String s = parts[index].trim();
        return s.length() == 0 ? null : s;
    }
}
