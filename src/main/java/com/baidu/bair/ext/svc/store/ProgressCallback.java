package com.baidu.bair.ext.svc.store;

public interface ProgressCallback {

    /**
     * Reports total size, progress so far and rate.
     */
    void onProgress(long totals, long progress, long rate);
}
