package com.baidu.bair.ext.svc.g.request;

import java.util.HashMap;

/**
 * Receives the result of one module update round.
 */
public interface ResultCallback {

    /**
     * @param version the newest version the server named
     * @param modules module id (String) to its RequestInfo
     */
    void onResult(int version, HashMap modules);

    /**
     * One module of an update round.
     */
    class RequestInfo {
        public String id;
        public String name;
        public String desc;
        public String md5;
        public int version;
        public int group;
        public int dataType;
        public int transaction;
        /**
         * 0 when the module was fetched.
         */
        public int errCode;
        public String message;
        /**
         * The downloaded file, for a file module.
         */
        public String path;
        /**
         * The downloaded bytes, for a data module.
         */
        public byte[] data;

        public RequestInfo(String id, String name, String desc, String md5, int version, int group,
                int dataType, int transaction, int errCode, String message, String path,
                byte[] data) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.md5 = md5;
            this.version = version;
            this.group = group;
            this.dataType = dataType;
            this.transaction = transaction;
            this.errCode = errCode;
            this.message = message;
            this.path = path;
            this.data = data;
        }
    }
}
