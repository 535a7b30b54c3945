package com.baidu.bair.ext.svc.g.request;

/**
 * Handle of one module updater.
 */
public interface Finishable {

    /**
     * Starts the checks; false if they already run.
     */
    boolean start();
}
