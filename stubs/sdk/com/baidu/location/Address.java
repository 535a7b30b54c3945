/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not served by a package
 * registry: a device location service that can't be had here. Only the members the app calls.
 */
package com.baidu.location;

/**
 * The address of a fix. A part that is not known stays null.
 */
public final class Address {
    public final String address;
    public final String province;
    public final String city;
    public final String district;

    Address(String address, String province, String city, String district) {
        this.address = address;
        this.province = province;
        this.city = city;
        this.district = district;
    }
}
