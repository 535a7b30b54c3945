/*
 * Sends RPC log lines to the service manager's log service under the tag "Bair_Rpc". The service
 * is looked up on first use and cached in logImpl, a field that RequestListener also fills.
 */
package com.baidu.bair.impl.svc.rpccontroller;

import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.events.EventListener;
import com.baidu.bair.impl.svc.services.ServiceManager;

public final class Logger {
    static EventListener logImpl = null;

    public static void log(String msg) {
        if (null == logImpl) {
            BairServiceHelper.InstanceHolder.getInstance();
            logImpl = ServiceManager.SingletonHolder.getInstance()
                    .getLogService();
        }
        logImpl.onSet("Bair_Rpc", msg);
    }
}
