package com.baidu.bair.ext.svc;

import android.content.Context;

/**
 * Lifecycle shared by pluggable services, so init runs before use and release runs at shutdown.
 */
public interface ServiceLifecycle {

    /**
     * init a new service here
     */
    int init(Context context);

    /**
     * release resources
     */
    void release();
}
