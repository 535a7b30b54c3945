package com.baidu.bair.ext.svc.g.request;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.ServiceLifecycle;

/**
 * Module update service ("svc:moudleupdate").
 */
public interface Fetcher extends ServiceLifecycle {

    /**
     * Creates an updater that asks for the modules newer than version, first after delayMs and
     * then every loopMs, and hands each finished round to callback. Nothing runs until start().
     */
    Finishable createUpdater(AppInfo appInfo, int version, String ext, int delayMs, int loopMs,
            ResultCallback callback);
}
