package com.baidu.bair.ext.svc.storage;

/**
 * State of one up/download task as reported to its listener. Crosses processes through
 * ParcelCodec field by field, so it keeps a public no-arg constructor and fields of built-in types
 * only.
 */
public final class StorageEntry {

    /**
     * Task id (StorageConfig.tag).
     */
    public String tag;

    public String url;

    public String path;

    public int type;

    public int status;

    public int errorCode;

    public long total;

    public long downloaded;

    public long speed;

    public long startTime;

    public long endTime;

    public long createTime;

    public long updateTime;

    public String md5;

    public String expectedMd5;

    /**
     * The downloaded bytes when the task was kept in memory.
     */
    public byte[] data;
}
