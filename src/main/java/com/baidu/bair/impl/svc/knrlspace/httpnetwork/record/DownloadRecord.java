/*
 * Plain value object for one saved download row, filled by RecordManager through the
 * package-private Builder fields.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.record;

public final class DownloadRecord {
    private int id;
    public long downloaded;
    private String url;
    public String location;
    private String md5;
    public long lastModified;

    DownloadRecord(Builder record) {
        id = record.id;
        downloaded = record.downloaded;
        url = record.url;
        location = record.location;
        md5 = record.md5;
        lastModified = record.lastModified;
    }

    @Override
    public final String toString() {
        // url, location and md5 are joined with no separator, so this string is for logging, not
        // for parsing.
        return id + " " + downloaded + " " + url + location + md5;
    }

    public static final class Builder {
        int id;
        long downloaded;
        String url;
        String location;
        String md5;
        long lastModified;
    }
}
