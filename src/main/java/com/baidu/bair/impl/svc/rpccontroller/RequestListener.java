/*
 * Turns the store's callbacks for one RpcRequest into a final state code and response body on that
 * request. It then reports both to the ResponseCallback, keyed by the request id. On success the
 * payload is unpacked with ReportBuilder; cancel, failure and unpack errors pass a null body.
 */
package com.baidu.bair.impl.svc.rpccontroller;

import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.store.ContentPayload;
import com.baidu.bair.ext.svc.store.StateListener;
import com.baidu.bair.impl.device.ReportBuilder;
import com.baidu.bair.impl.svc.services.ServiceManager;

final class RequestListener implements StateListener {

    final RpcRequest request;

    final ResponseCallback callback;

    RequestListener(final RpcRequest request, final ResponseCallback callback) {

        this.request = request;

        this.callback = callback;
    }

    @Override
    public final void onStart() {
        Logger.log("start send : " + request.requestUrl);
    }

    @Override
    public final void onCancel(ContentPayload content) {
        Logger.log("cancel : " + request.requestUrl);

        // A cancel always ends in state 4, which ResponseDispatcher counts in bucket 9.
        request.state = 4;

        if (callback != null)
            callback.onResponse(request.requestUrl, request.state, null);

    }

    @Override
    public final void onFailure(ContentPayload content) {

        Logger.log("send : " + request.requestUrl
                + " failed  errcode = " + content.type);

        // Payload type 4 gives state 5, types 8 and 128 give 1, 16 gives 3, 32 gives 2, and any
        // other type gives 6. For example, the 128 that RpcSender sends for an out-of-date request
        // ends as state 1.
        switch (content.type) {
            case 4:
                request.state = 5;
                break;
            case 8:
            case 128:
                request.state = 1;
                break;
            case 16:
                request.state = 3;
                break;
            case 32:
                request.state = 2;
                break;
            default:
                request.state = 6;
        }
        if (callback != null)
            callback.onResponse(request.requestUrl, request.state, null);
    }

    @Override
    public final void onSuccess(ContentPayload content) {
        Logger.log("send : " + request.requestUrl + " success ");

        request.state = 0;
        // If unpacking throws, the state becomes 6 and the body is set to null, so the callback
        // gets no partial data.
        try {
            request.responseBody =
                    ReportBuilder.unpackData(content.data);
        } catch (Exception e) {
            request.state = 6;
            String debugInfo = "decrypt failed!!!\n" + e.toString();
            // Repeats Logger's lazy lookup because the error goes to onDelete rather than the
            // onSet used by Logger.log.
            if (Logger.logImpl == null) {
                BairServiceHelper.InstanceHolder.getInstance();
                Logger.logImpl =
                        ServiceManager.SingletonHolder.getInstance()
                                .getLogService();
            }
            Logger.logImpl.onDelete("Bair_Rpc", debugInfo);
            request.responseBody = null;
        }
        if (callback != null)
            callback.onResponse(request.requestUrl, request.state,
                    request.responseBody);
    }

}
