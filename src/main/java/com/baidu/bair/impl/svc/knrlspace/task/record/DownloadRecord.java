/*
 * Plain mutable holder for one row of the download record table; DownloadRecordDbHelper binds its
 * fields into inserts and fills new instances from query cursors, and DownloadRecordManager builds
 * one from a DownloadRequest.
 */
package com.baidu.bair.impl.svc.knrlspace.task.record;

public final class DownloadRecord {
    public boolean auto;
    public boolean autoStart;
    public long createTime;
    public long delayTime;
    public long downloaded;
    public String expectedMd5;
    public long invalidTime;
    public long lastModified;
    public String location;
    public String md5;
    public int netType;
    public boolean overwrite;
    public long toMemSize;
    public int status;
    public int taskType;
    public int tryCount;
    public String tag;
    public long total;
    public String url;
}
