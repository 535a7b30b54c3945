/*
 * Holds Record, the stored type and version pair that start turns into the next cloud request.
 */
package com.evtaro.bowerbird.cloudcontrol;

public final class CloudControlRecord {

    public static final class Record {
        public int cmdId;
        public int version;
        public int index;
    }
}
