/*
 * Hands out one RpcController per app key and caches them in a concurrent map, with a reference
 * count kept by init and release. A null AppInfo falls back to the service manager's hub config.
 * The context stored by the first init goes into every new controller, so init should run before
 * createClient.
 */
package com.baidu.bair.impl.svc.rpccontroller;

import android.content.Context;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.download.DownloadClient;
import com.baidu.bair.ext.svc.download.DownloadProvider;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ControllerFactory implements DownloadProvider {

    private Context appContext = null;

    private Map controllerMap = new ConcurrentHashMap();

    private int refCount = 0;

    @Override
    public final int init(Context context) {
        // Only the first init stores the context, and each call increments the count; for example,
        // two calls return 1 and then 2.
        if (refCount == 0)
            this.appContext = context;

        return ++refCount;
    }

    @Override
    public final void release() {
        // The cache is cleared only by the release that takes the count from 1 to 0.
        if (1 == refCount) {
            controllerMap.clear();
        }
        refCount--;
    }

    @Override
    public final synchronized DownloadClient createClient(AppInfo config) {
        if (config == null) {
            config = ServiceManager.SingletonHolder.getInstance().hub;
        }

        if (config == null)
            return null;

        DownloadClient controller = (DownloadClient) controllerMap
                .get(config.appKey);

        // Controllers are keyed by appKey, so two AppInfo objects with the same key share one
        // controller, and that controller keeps the config from the first call.
        if (controller == null) {
            controller = new RpcController(appContext,
                    ServiceManager.SingletonHolder.getInstance()
                            .idGenerator.getUrl(), config);
            controllerMap.put(config.appKey, controller);
            Logger.log("create IRpcController : " + config.appKey);
        } else {
            Logger.log("get IRpcController from map: " + config.appKey);
        }
        return controller;

    }

}
