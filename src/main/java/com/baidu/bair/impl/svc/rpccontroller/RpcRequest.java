/*
 * Holds one RPC call's inputs and outcome, and builds the store's RequestBuilder for it. prepare
 * copies the timeout and flags, attaches a RequestListener that writes back into this object, and
 * packs collected device data together with the caller's body. The listener then sets state and
 * responseBody, and RpcController and ResponseDispatcher read them.
 */
package com.baidu.bair.impl.svc.rpccontroller;

import android.content.Context;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.download.DownloadCallback;
import com.baidu.bair.ext.svc.store.RequestBuilder;
import com.baidu.bair.impl.device.ReportBuilder;
import com.baidu.bair.impl.svc.services.ServiceManager;

public final class RpcRequest {

    private AppInfo configBase = null;

    /**
     * Holds the controller's url argument; ResponseDispatcher parses it as the integer service id
     * for statistics.
     */
    String serviceIdValue = null;

    String requestUrl = null;

    DownloadCallback callback = null;

    RequestBuilder bairRequest = null;

    byte[] requestBody = null;

    byte[] responseBody = null;

    private boolean finished = false;

    private long timeout = 0;

    // 0 on success, otherwise an error code
    int state = 0;

    private String serviceIdName = null;

    int type = 0;

    int flags = 0;

    long startTime;

    public RpcRequest(String serviceViaName, AppInfo config,
            String serviceValue, byte[] body, int f, DownloadCallback callback,
            long timeout, int typeVal) {
        this.serviceIdName = serviceViaName;
        this.configBase = config;
        this.serviceIdValue = serviceValue;
        this.requestBody = body;
        this.flags = f;
        this.callback = callback;
        this.timeout = timeout;
        this.type = typeVal;
        this.finished = false;
        // Starts at 1 and is changed only by RequestListener.
        this.state = 1;
    }

    public final RequestBuilder prepare(Context context,
            ResponseCallback dispatcher) {

        bairRequest = new RequestBuilder();

        // The builder's generated id becomes the key in pendingRequests and in callbacks.
        requestUrl = bairRequest.requestId;
        bairRequest.url = serviceIdName;
        // A timeout of -1 keeps the builder's default. Zero sets cancelled to false and any other
        // value sets it to true; for example, 5000 sets a 5000 ms timeout with cancelled true.
        if (-1 != timeout) {
            bairRequest.setTimeout(timeout);
        }
        bairRequest.bufferSize = flags;
        if (0 == timeout) {
            bairRequest.cancelled = false;
        } else {
            bairRequest.cancelled = true;
        }
        RequestListener listener = new RequestListener(this, dispatcher);
        bairRequest.listener = listener;
        ReportBuilder dataCollector = new ReportBuilder(serviceIdValue);
        dataCollector.collect(context,
                configBase == null ? ServiceManager.SingletonHolder
                        .getInstance().hub : configBase,
                bairRequest.requestId);

        byte[] page_string = dataCollector.toJsonString().getBytes();

        bairRequest.body = ReportBuilder.packData(page_string, requestBody);
        bairRequest.addParam("Content-Encoding", "gzip");
        // Taken after packing, so the latency bucket leaves out collection and packing time.
        startTime = System.currentTimeMillis();
        return bairRequest;
    }

}
