package com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler;

import com.baidu.bair.impl.svc.localchange.LocalChangeListener;

/**
 * Applies a changed "httpnetwork_*" value to the http config.
 */
final class HttpConfigCallback implements LocalChangeListener {
    final HttpConfig config;

    HttpConfigCallback(HttpConfig config) {
        this.config = config;
    }

    @Override
    public final void onChange(String key, String value) {
        config.values.put(key, Integer.valueOf(value));
    }
}
