/*
 * Sends log messages tagged Bair_VersionUpdate to the log service, which is fetched on first use.
 * Info goes through onSet and errors go through onDelete.
 */
package com.baidu.bair.impl.svc.version.update;

import com.baidu.bair.ext.svc.events.EventListener;
import com.baidu.bair.impl.svc.services.ServiceManager;

public final class VersionLogger {
    private static EventListener logger;

    public static void logInfo(String msg) {
        if (logger == null) {
            logger = ServiceManager.SingletonHolder.getInstance().getLogService();
        }
        logger.onSet("Bair_VersionUpdate", msg);
    }

    public static void logError(String msg) {
        if (logger == null) {
            logger = ServiceManager.SingletonHolder.getInstance().getLogService();
        }
        logger.onDelete("Bair_VersionUpdate", msg);
    }
}
