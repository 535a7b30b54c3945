package com.baidu.bair.impl.svc.knrlspace.httpnetwork;

import android.content.Context;
import android.os.Parcel;

import com.baidu.bair.ext.svc.store.ContentPayload;
import com.baidu.bair.ext.svc.store.ProgressCallback;
import com.baidu.bair.ext.svc.store.RequestBuilder;
import com.baidu.bair.ext.svc.store.StateListener;
import com.baidu.bair.ext.svc.store.Store;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.IRequestHandler;
import com.baidu.bair.impl.svc.bpc.IResponseListener;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler.HttpEngine;
import com.baidu.bair.impl.svc.userknrl.httpnetwork.HttpMessageParcelable;
import com.baidu.bair.impl.svc.userknrl.httpnetwork.HttpRequestParcel;

/**
 * Handler of http requests from user kernel space.
 */
public final class HttpRequestHandler implements IRequestHandler {
    /**
     * The context is kept so the engine can be initialised with it; it is set only by attach.
     */
    private Context context;
    private Store engine = new HttpEngine();  // Http networking implementation.
    IResponseListener callback;

    @Override
    public final void attach(Context ctx) {
        context = ctx;
        // attach must run before any keyOf call, because the engine's scheduler is reached through
        // this context.
        engine.init(context);
    }

    @Override
    public final void setListener(IResponseListener listener) {
        callback = listener;
    }

    @Override
    public final BpcRequest fetch(BpcRequest bpcRequest) {
        return null;  // Not supported.
    }

    @Override
    public final void flush() {
        // flush releases the engine, so a later load needs a fresh attach to restart the scheduler.
        engine.release();
    }

    @Override
    public final String keyOf(BpcRequest bpcRequest) {
        // Process the payload of the original request first.
        HttpRequestParcel parcel = HttpRequestParcel.CREATOR.createFromParcel(bpcRequest.payload);
        // The parcel carries the request builder and the operation code.
        RequestBuilder builder = parcel.builder;
        String error;
        switch (parcel.requestMode) {
        case 1:  // Load.
            // One listener object serves as both the state listener and the progress callback, so
            // every report carries the same original request.
            RequestListener listener = new RequestListener(bpcRequest);
            builder.listener = listener;
            builder.progressCallback = listener;
            // Load payload.
            error = engine.load(builder);

            // Load with a unsuccessful start, report a local error.
            if (error == null) {
                // Status 8 is reported back right away when load returns null, and no start event
                // follows it.
                BpcRequest decision = buildRequest(8, bpcRequest, null);
                if (callback != null) {
                    callback.onResponse(decision);
                }
            }
            break;
                
        case 2:  // Exist.
            // exists asks the engine to cancel the request, so a true result means a pending
            // request was cancelled; it maps to type 1, otherwise type 2.
            int type = engine.exists(builder.requestId) ? 1 : 2;
            BpcRequest response = buildRequest(type, bpcRequest, null);
            // Status 1 is set on final responses; start and progress reports leave it unchanged.
            response.status = 1;

            if (callback != null) {
                callback.onResponse(response);
            }
            break;
            
        default:
            break;
            
        }
        
        // The key is always the request id of the incoming request, whatever the operation code
        // was.
        return bpcRequest.requestId;
    }

    /**
     * Http response listener of Http module in kernel process. It will be called by Http module
     * for handling responses.
     */
    private final class RequestListener implements StateListener, ProgressCallback {
        private BpcRequest request;

        /**
         * Construct a new RequestListener.
         * @param originalRequest original BpcRequest
         */
        public RequestListener(final BpcRequest originalRequest) {
            request = originalRequest;
        }

        @Override
        public void onStart() {
            // Status 3 marks the start of a load and carries no payload.
            BpcRequest decision = buildRequest(3, request, null);

            if (callback != null) {
                callback.onResponse(decision);
            }
        }

        @Override
        public void onFailure(final ContentPayload payload) {
            // Codes 5, 4 and 6 stand for failure, success and cancel; each one is final and sets
            // status 1.
            BpcRequest decision = buildRequest(5, request, payload);
            decision.status = 1;

            if (callback != null) {
                callback.onResponse(decision);
            }
        }

        @Override
        public void onSuccess(final ContentPayload payload) {
            BpcRequest decision = buildRequest(4, request, payload);
            decision.status = 1;

            if (callback != null) {
                callback.onResponse(decision);
            }
        }

        @Override
        public void onCancel(final ContentPayload payload) {
            BpcRequest decision = buildRequest(6, request, payload);
            decision.status = 1;

            if (callback != null) {
                callback.onResponse(decision);
            }
        }

        @Override
        public void onProgress(final long currentSize, final long totalSize,
                               final long speedSize) {
            // Each progress report is sent on a new copy, so the request held by this listener
            // keeps its original payload.
            BpcRequest updateCache = new BpcRequest(request);

            HttpMessageParcelable message = new HttpMessageParcelable(null);
            message.progressCurrent = currentSize;
            message.progressTotal = totalSize;
            message.progressSpeed = speedSize;
            // Code 7 marks a progress message.
            message.messageType = 7;  // Progress.

            // Replace the payload of the copied request with a response payload
            // which could be parsed by user kernel space.
            Parcel p = Parcel.obtain();
            message.writeToParcel(p, 0);
            // The position is rewound to 0 so the receiver reads the parcel from its start.
            p.setDataPosition(0);
            updateCache.payload = p;

            if (callback != null) {
                callback.onResponse(updateCache);
            }
        }
    }

    /**
     * Build a BPC request structure with coded status info.
     * @param status status of http module
     * @param request original BPC request
     * @param payload extra payload
     * @return final request to be sent to UK
     */
    static BpcRequest buildRequest(final int status, final BpcRequest request,
                                   final ContentPayload payload) {
        // The original request is copied so that only the copy gets the response payload.
        BpcRequest decision = new BpcRequest(request);
        // Replace the payload of the copied request with a response payload
        // which could be parsed by user kernel space.
        HttpMessageParcelable message = new HttpMessageParcelable(payload);
        message.messageType = status;

        Parcel p = Parcel.obtain();
        message.writeToParcel(p, 0);
        p.setDataPosition(0);
        // A fresh Parcel is obtained for every response and given to the request, and nothing here
        // recycles it.
        decision.payload = p;

        return decision;
    }
}
