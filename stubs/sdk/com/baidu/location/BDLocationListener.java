/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not served by a package
 * registry: a device location service that can't be had here. Only the members the app calls.
 */
package com.baidu.location;

/**
 * Receives the fixes a LocationClient reports.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
