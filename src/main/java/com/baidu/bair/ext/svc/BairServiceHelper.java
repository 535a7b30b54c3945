/*
 * Starts the service layer. execute passes the app info, client options and flags to the shared
 * ServiceManager's initialize and returns the count that initialize reports. getContext reads the
 * application context from that same manager's runtime. Both instance methods are synchronized on
 * the helper, such as the one InstanceHolder keeps, so calls on one helper never overlap.
 */
package com.baidu.bair.ext.svc;

import android.content.Context;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.ClientOptions;
import com.baidu.bair.impl.svc.bpc.BpcManager;
import com.baidu.bair.impl.svc.services.ServiceManager;

public final class BairServiceHelper {

    public static final class InstanceHolder {
        private static final BairServiceHelper INSTANCE = new BairServiceHelper();

        public static BairServiceHelper getInstance()
        {
            return INSTANCE;
        }
    }

    /**
     * The BPC step reads manager.hub and manager.runtime, so it has to run after initialize. It is
     * skipped for every flag value except 1.
     */
    public final synchronized int execute(AppInfo appInfo,ClientOptions clientOpts,int oflags){
        int count = ServiceManager.SingletonHolder.getInstance().initialize(appInfo,clientOpts,oflags);
        // In-process mode: the kernel runs here too, so boot it once the services are up. Its own
        // call back into execute (mode 4) does not boot again.
        if (oflags == 1) {
            ServiceManager manager = ServiceManager.SingletonHolder.getInstance();
            BpcManager.getInstance().init(manager.hub,
                    BpcManager.toServiceOptions(manager.runtime.context, manager.runtime));
        }
        return count;
    }

    public final synchronized int getVersion(){
        return 1;
    }

    public static final class ServiceEntry{
        public String name;
        public ServiceLifecycle callback;

        public ServiceEntry(String name, ServiceLifecycle callback) {
            this.name = name;
            this.callback = callback;
        }
    }

    /**
     * Reads runtime without a check, so it depends on the ServiceManager runtime already being
     * set.
     */
    public static Context getContext() {
        return ServiceManager.SingletonHolder.getInstance().runtime.context;
    }
}
