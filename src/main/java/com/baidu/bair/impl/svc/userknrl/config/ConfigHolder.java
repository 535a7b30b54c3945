/*
 * Wraps a ConfigStore, and defines ServiceConfig as a plain record of one service's owner,
 * priority, name, version, path, url and extra.
 */
package com.baidu.bair.impl.svc.userknrl.config;

import com.baidu.bair.ext.AppInfo;

public final class ConfigHolder {
    public static final class ServiceConfig {
        public AppInfo owner;
        public int priority;
        public String name;
        public String version;
        public String path;
        public String url;
        public String extra;
    }

    public ConfigStore config;

    public ConfigHolder(final ConfigStore config) {
        this.config = config;
    }
}
