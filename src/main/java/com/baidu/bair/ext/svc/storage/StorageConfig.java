package com.baidu.bair.ext.svc.storage;

import java.util.UUID;

/**
 * Settings of one up/download task. Crosses processes through ParcelCodec field by field, so it
 * keeps a public no-arg constructor and fields of built-in types only.
 */
public final class StorageConfig {

    /**
     * Task id; also the BPC request id and the entry tag.
     */
    public String tag = UUID.randomUUID().toString();

    /**
     * 1 download, 2 upload.
     */
    public int type = 1;

    /**
     * 1 persisted task (TaskScheduler), otherwise a SecondaryTask.
     */
    public int taskType = 1;

    /**
     * Delay before the task starts, in milliseconds.
     */
    public long delayTime;

    /**
     * Lifetime of the task, in seconds.
     */
    public long timeout = 86400L;

    /**
     * Absolute start time in milliseconds; turned into delayTime when the task is added.
     */
    public long expireTime;

    /**
     * Allowed network types, a bitmask of NetworkUtil.getNetworkType values.
     */
    public int netType = 4094;

    public int retryCount;

    /**
     * Write to the given path even if a file is there; otherwise a free path is chosen.
     */
    public boolean overwrite;

    /**
     * Expected md5 of the file, or null.
     */
    public String md5;

    /**
     * Downloads up to this many bytes are kept in memory.
     */
    public long toMemSize;

    public boolean waitForNetwork;

    /**
     * A reloaded task starts again by itself.
     */
    public boolean autoStart;

    public boolean auto;

    public int flags;

    public int priority;

    public boolean foreground;

    public int category;

    public int group;

    public boolean separate;
}
