/*
 * Sends the module-update log lines to the hub's log service under the tag "Bair_ModuleUpdate".
 * Info lines go through onSet and errors through onDelete, and the service is looked up once, on
 * the first call.
 */
package com.baidu.bair.impl.svc.moduleupdate;

import com.baidu.bair.ext.svc.events.EventListener;
import com.baidu.bair.impl.svc.services.ServiceManager;

public final class ModuleLog {
    private static EventListener logger = null;
    
    public static void logInfo(String log) {
        if(logger == null) {
            logger = ServiceManager.SingletonHolder.getInstance().getLogService();
        }
        logger.onSet("Bair_ModuleUpdate", log);
    }
    
    public static void logError(String error) {
        if(logger == null) {
            logger = ServiceManager.SingletonHolder.getInstance().getLogService();
        }
        logger.onDelete("Bair_ModuleUpdate", error);
    }
}
