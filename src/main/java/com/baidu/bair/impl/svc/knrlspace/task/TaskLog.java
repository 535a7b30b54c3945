/*
 * Sends task log lines to the platform log service, which is fetched on first use and kept in a
 * static field.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.events.EventListener;
import com.baidu.bair.impl.svc.services.ServiceManager;

/**
 * task log
 */
public final class TaskLog {
    private static EventListener logger;

    public static void info(String info) {
        if (logger == null) {
            // Its result is not used; the log service itself comes from the ServiceManager
            // singleton.
            BairServiceHelper.InstanceHolder.getInstance();
            logger = ServiceManager.SingletonHolder
                    .getInstance().getLogService();
        }
        // info goes through onSet and error through onDelete, both on the same channel name.
        logger.onSet("Bair_UpDownload", info);
    }

    public static void error(String message) {
        if (logger == null) {
            BairServiceHelper.InstanceHolder.getInstance();
            logger = ServiceManager.SingletonHolder.getInstance()
                    .getLogService();
        }
        logger.onDelete("Bair_UpDownload", message);
    }
}
