package com.baidu.bair.ext.svc.store;

public interface ProgressCallback {

    /**
     * Reports the bytes so far, the total size and the bytes of the last second.
     */
    void onProgress(long current, long total, long speed);
}
