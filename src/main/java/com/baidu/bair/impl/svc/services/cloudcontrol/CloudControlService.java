/*
 * Hands out one cloud-control requester per appKey. createCloudRequester builds a
 * CloudControllerImpl the first time an appKey is seen and returns that same object afterwards,
 * with the map guarded by its own lock. All controllers share this service's single-thread
 * scheduler.
 */
package com.baidu.bair.impl.svc.services.cloudcontrol;

import android.content.Context;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.cloud.CloudControl;
import com.baidu.bair.ext.svc.cloud.CloudRequester;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class CloudControlService implements CloudControl{
    
    /**
     * Sent as the first argument of every cloud-control download, and recorded as the name of each
     * reported result.
     */
    public static String protocolVersion = "2";

    private Map controllers = new HashMap();
    /**
     * Has one worker thread, so the request tasks of every controller run one at a time.
     */
    ScheduledThreadPoolExecutor scheduler;

    public CloudControlService() {
        super();
        scheduler = new ScheduledThreadPoolExecutor(1);
    }
    
    @Override
    public final int init(Context context) {
        return 0;
    }

    @Override
    public final void release() {
        synchronized(controllers){
            controllers.clear();
            controllers = null;
        }
    }

    @Override
    public final CloudRequester createCloudRequester(AppInfo config) {
        // A null config falls back to the ServiceManager hub. Callers with the same appKey share
        // one controller, and with it the rule that only one query may be active at a time.
        if(config == null){
            config = ServiceManager.SingletonHolder.getInstance().hub;
        }
        CloudControllerEntry entry = new CloudControllerEntry(config);
        String key = entry.key;
        synchronized(controllers){
            CloudControllerEntry entry_tmp = (CloudControllerEntry) controllers.get(key);
            if (entry_tmp != null) {
                CloudControlLogger.log("get CloudController from map : " + key);
                return entry_tmp.controller;
            } else {
                entry.controller = new CloudControllerImpl(entry , this);
                controllers.put(key, entry);
                CloudControlLogger.log("create CloudController : " + key);
                return entry.controller;
            }
        }
    }

    final class CloudControllerEntry {
        public AppInfo config;
        public CloudRequester controller;
        public String key;

        CloudControllerEntry(AppInfo hubConfigInfo) {
            this.config = hubConfigInfo;
            this.key = hubConfigInfo.appKey;
        }
    }
}
