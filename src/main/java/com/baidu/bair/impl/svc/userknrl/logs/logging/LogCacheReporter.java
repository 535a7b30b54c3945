/*
 * Result listener that adds all cached log lines to the result map under "LogCache".
 */
package com.baidu.bair.impl.svc.userknrl.logs.logging;

import com.baidu.bair.ext.facade.ResultListener;

import java.util.Map;

final class LogCacheReporter implements ResultListener {
    final LogCache cache;

    LogCacheReporter(LogCache cache) {
        this.cache = cache;
    }

    @Override
    public final void onResult(Map targets) {
        new StringBuilder("ErrorReproter onPreBuildErrorReport cache size ").append(cache.logQueue.size());
        String cacheStr = "";
        // Draining with poll empties the queue, so each line is reported only once.
        while (cache.logQueue.peek() != null) {
            cacheStr += (String)cache.logQueue.poll();
        }
        targets.put("LogCache", cacheStr);
    }
}
