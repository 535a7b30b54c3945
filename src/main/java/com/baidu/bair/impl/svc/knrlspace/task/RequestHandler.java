package com.baidu.bair.impl.svc.knrlspace.task;

/**
 * request handler
 */
public interface RequestHandler {
    /**
     * callback request
     *
     * @param request callback request
     */
    void onRequest(DownloadRequest request);
}
