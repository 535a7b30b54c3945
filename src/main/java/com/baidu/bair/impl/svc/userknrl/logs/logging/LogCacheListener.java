package com.baidu.bair.impl.svc.userknrl.logs.logging;

import com.baidu.bair.impl.svc.localchange.LocalChangeListener;

/**
 * Applies a changed "log_*" value to the log cache's settings.
 */
final class LogCacheListener implements LocalChangeListener {
    final LogCache cache;

    LogCacheListener(LogCache cache) {
        this.cache = cache;
    }

    @Override
    public final void onChange(String key, String value) {
        cache.settings.put(key, Integer.valueOf(value));
    }
}
