package com.baidu.bair.ext.svc.download;

public interface DownloadCallback {
    
    /**
     * Called with the request id, its state (0 success, else the failure code) and the reply.
     */
    void onData(final String requestId, final int state, final byte[] data);
}
