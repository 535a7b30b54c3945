package com.baidu.bair.impl.svc.knrlspace.httpnetwork.logging;

import com.baidu.bair.ext.svc.events.EventListener;
import com.baidu.bair.impl.svc.services.ServiceManager;

/**
 * Service for http module logging.
 */
public final class HttpLog {
    /**
     * The logger is fetched lazily on first use; without synchronization two threads may both
     * fetch it.
     */
    private static EventListener logger = null;

    /**
     * Record log of INFO type.
     * @param msg info content
     */
    public static void info(final String msg) {
        if (logger == null) {
            logger = ServiceManager.SingletonHolder.getInstance().getLogService();
        }
        // INFO messages are routed through onSet with the module tag.
        logger.onSet("Bair_HttpNetwork", msg);
    }

    /**
     * Record log of ERROR type.
     * @param msg error content
     */
    public static void error(final String msg) {
        if (logger == null) {
            logger = ServiceManager.SingletonHolder.getInstance().getLogService();
        }
        // ERROR messages are routed through onDelete with the same tag.
        logger.onDelete("Bair_HttpNetwork", msg);
    }
}
