/*
 * Sends log lines to the file and stream appenders when logging is on and the level is high
 * enough. Otherwise it keeps the formatted line in the bounded LogCache queue. The method is
 * synchronized, which guards the unsynchronized appenders map.
 */
package com.baidu.bair.impl.svc.userknrl.logs.logging;

import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class LogDispatcher {
    private Map appenders = new HashMap();

    protected LogDispatcher() {

    }

    final synchronized void log(int level, String tag, String msg) {
        BairServiceHelper.InstanceHolder.getInstance();
        if (ServiceManager.SingletonHolder.getInstance().runtime.enabled) {
            BairServiceHelper.InstanceHolder.getInstance();
            if (level >= ServiceManager.SingletonHolder.getInstance().runtime.logLevel) {
                BairServiceHelper.InstanceHolder.getInstance();
                // Bit 1 of logTargets adds a FileLogger and bit 2 adds a StreamLogger. Each is
                // made once and kept, even if the bit is cleared later.
                if (((ServiceManager.SingletonHolder.getInstance().runtime.logTargets & 1) == 1) && !appenders.containsKey(1)) {
                    appenders.put(1, new FileLogger());
                }
                BairServiceHelper.InstanceHolder.getInstance();
                if (((ServiceManager.SingletonHolder.getInstance().runtime.logTargets & 2) == 2) && !appenders.containsKey(2)) {
                    appenders.put(2, new StreamLogger());
                }
                Collection targets = appenders.values();
                Iterator iterator = targets.iterator();
                while (iterator.hasNext()) {
                    LogAppender appender = (LogAppender) iterator.next();
                    appender.log(level, tag, msg);
                }
                // Lines that reach the appenders are not cached.
                return;
            }
        }
        // logging is off or below the level: keep the line in the bounded in-memory cache
        LogCache cache = LogCache.Holder.INSTANCE;
        String outputStr = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss").format(new Date()) + " ";
        String levelStr;
        switch (level) {
            case 2:
                levelStr = "E/";
                break;
            case 3:
                levelStr = "D/";
                break;
            case 4:
                levelStr = "I/";
                break;
            case 5:
                levelStr = "W/";
                break;
            case 6:
                levelStr = "E/";
                break;
            default:
                levelStr = "N/";
                break;
        }
        outputStr += levelStr;
        outputStr += tag;
        outputStr += ": ";
        outputStr += msg;
        outputStr += "\n";
        // When the queue is at the limit, the oldest line is dropped first. With a limit of 50 and
        // 50 queued, one is polled and one is offered, so the size stays at 50.
        if (cache.logQueue.size() >= ((Integer) cache.settings.get("log_cache_size")).intValue()) {
            cache.logQueue.poll();
        }
        cache.logQueue.offer(outputStr);
    }
}
