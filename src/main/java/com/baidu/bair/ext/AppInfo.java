package com.baidu.bair.ext;

/**
 * Identifies the app that uses the SDK: its id, version, region and channel, as the app passes them.
 */
public class AppInfo {
    public String appId;
    public String appVersion;
    public String region;
    public String channel;
    /** The key services map clients by; the app id unless set. */
    public String appKey;
    public String appSecret;
    public String name;
    public String sourceTag;
    public String subId;
    public String alias;

    public AppInfo() {
    }

    public AppInfo(String appId, String appVersion, String region, String channel) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.region = region;
        this.channel = channel;
        this.appKey = appId;
    }
}
