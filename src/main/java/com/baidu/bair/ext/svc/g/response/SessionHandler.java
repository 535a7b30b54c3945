package com.baidu.bair.ext.svc.g.response;

import com.baidu.bair.ext.svc.ServiceLifecycle;

/**
 * App version update service ("svc:versionupdate").
 */
public interface SessionHandler extends ServiceLifecycle {

    /**
     * Creates an updater that reports to the given session.
     */
    Checker createUpdater(Session session);
}
