package com.baidu.bair.impl.svc.rpccontroller;

/**
 * Receives a request's id, its final state code and the response body, which may be null.
 */
public interface ResponseCallback {
    void onResponse(String requestId, int state, byte[] response);
}
