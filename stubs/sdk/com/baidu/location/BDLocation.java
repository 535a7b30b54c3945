/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not served by a package
 * registry: a device location service that can't be had here. Only the members the app calls.
 */
package com.baidu.location;

/**
 * One location result: its type tells a fix (GPS, network, offline) from a failure.
 */
public final class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    /**
     * the type of a refused request: the app may not read the location
     */
    public static final int TypeServerError = 167;
    /**
     * the type of a failed fix (no location could be had)
     */
    static final int TYPE_FAILED = 62;

    private final int locType;
    private final Address address;

    BDLocation(int locType, Address address) {
        this.locType = locType;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public Address getAddress() {
        return address;
    }
}
