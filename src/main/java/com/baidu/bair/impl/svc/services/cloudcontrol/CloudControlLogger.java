/*
 * Sends cloud-control messages to ServiceManager's log service under the tag "Bair_CloudControl",
 * fetching that service on first use.
 */
package com.baidu.bair.impl.svc.services.cloudcontrol;

import com.baidu.bair.ext.svc.events.EventListener;
import com.baidu.bair.impl.svc.services.ServiceManager;

public final class CloudControlLogger{

    private static EventListener logger;

    public static void log(String msg){
        if(logger == null){
            logger = ServiceManager.SingletonHolder.getInstance().getLogService();
        }
        logger.onSet("Bair_CloudControl", msg);
    }
}
