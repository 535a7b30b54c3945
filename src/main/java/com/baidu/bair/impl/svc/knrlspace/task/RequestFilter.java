package com.baidu.bair.impl.svc.knrlspace.task;

/**
 * request filters
 */
public interface RequestFilter {
    /**
     * To decide whether to accept request
     *
     * @param request Download requests
     * @return whether to accept request
     */
    boolean accept(DownloadRequest request);
}
