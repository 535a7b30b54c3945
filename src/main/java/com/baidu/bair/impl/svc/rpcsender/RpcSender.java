/*
 * Implements the Store by serializing each RequestBuilder into an HttpRequestParcel, wrapping it
 * in a BpcRequest and sending it over the service manager's process-state channel. Each send
 * carries a ResponseHandler that turns the reply's status and message type back into calls on the
 * builder's StateListener or progress callback. load uses request mode 1 and exists uses mode 2;
 * init and release do nothing.
 */
package com.baidu.bair.impl.svc.rpcsender;

import android.content.Context;
import android.os.Parcel;

import com.baidu.bair.ext.svc.store.ContentPayload;
import com.baidu.bair.ext.svc.store.RequestBuilder;
import com.baidu.bair.ext.svc.store.Store;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.IResponseListener;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.userknrl.httpnetwork.HttpMessageParcelable;
import com.baidu.bair.impl.svc.userknrl.httpnetwork.HttpRequestParcel;

public class RpcSender implements Store {

    /**
     * Bound to one builder, so every reply is routed to that builder's listener and
     * progressCallback.
     */
    private final class ResponseHandler implements IResponseListener {

        private RequestBuilder builder;

        public ResponseHandler(RequestBuilder builder) {
            this.builder = builder;
        }

        @Override
        public final void onResponse(BpcRequest request) {
            switch (request.status) {
                // Status 3 is reported as a type-128 failure without reading the payload, and
                // RequestListener maps that to state 1.
                case 3:
                    if (builder.listener != null) {
                        ContentPayload payload = new ContentPayload();
                        payload.checksum = builder.requestId;
                        payload.type = 128;
                        payload.name = "this request is out of date";
                        builder.listener.onFailure(payload);
                    }
                    break;

                default:
                    // Any other status decodes the payload as an HttpMessageParcelable. Message
                    // types 3 to 6 become start, success, failure and cancel, and type 8 becomes a
                    // type-256 failure, which RequestListener maps to state 6.
                    HttpMessageParcelable httpresp =
                            (HttpMessageParcelable) HttpMessageParcelable.CREATOR
                                    .createFromParcel(request.payload);

                    if (builder.listener != null)
                        switch (httpresp.messageType) {
                            case 3:
                                builder.listener.onStart();
                                break;
                            case 4:
                                builder.listener.onSuccess(httpresp.content);
                                break;
                            case 5:
                                builder.listener.onFailure(httpresp.content);
                                break;
                            case 6:
                                builder.listener.onCancel(httpresp.content);
                                break;
                            case 8:
                                ContentPayload payload = new ContentPayload();
                                payload.checksum = builder.requestId;
                                payload.type = 256;
                                payload.name = "add request failed";
                                builder.listener.onFailure(payload);
                                break;
                        }

                    // Only message type 7 reaches progressCallback, carrying current, total and
                    // speed; the listener ignores type 7.
                    if (null != builder.progressCallback) {
                        switch (httpresp.messageType) {
                            case 7:
                                builder.progressCallback.onProgress(httpresp.progressCurrent, httpresp.progressTotal,
                                        httpresp.progressSpeed);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public final boolean exists(String id) {
        // Builds a builder holding only the id and sends it in mode 2. The method returns true at
        // once without waiting, and any reply goes to a handler on this temporary builder, whose
        // listener is not set here.
        RequestBuilder rb = new RequestBuilder();
        rb.requestId = id;

        HttpRequestParcel req = new HttpRequestParcel(rb);
        BpcRequest request = new BpcRequest();
        request.listener = new ResponseHandler(rb);
        Parcel out = Parcel.obtain();
        req.requestMode = 2;
        req.writeToParcel(out, 0);
        out.setDataPosition(0);
        request.payload = out;
        request.priority = 1;
        ServiceManager.SingletonHolder.getInstance().processState.send(request);
        return true;
    }

    @Override
    public final String load(RequestBuilder rb) {
        HttpRequestParcel req = new HttpRequestParcel(rb);
        req.requestMode = 1;
        BpcRequest request = new BpcRequest();
        request.listener = new ResponseHandler(rb);
        Parcel out = Parcel.obtain();
        req.writeToParcel(out, 0);
        out.setDataPosition(0);
        request.payload = out;
        // Copies the builder's id to the request and returns it, so this returns null only when
        // that id is null; RpcController treats null as not queued.
        request.requestId = rb.requestId;

        // A positive timeout becomes the cacheTtl; zero or a negative value leaves it unset.
        if (rb.timeout > 0) {
            request.cacheTtl = rb.timeout;
        }
        request.priority = 1;
        ServiceManager.SingletonHolder.getInstance().processState.send(request);
        return request.requestId;
    }

    @Override
    public final void release() {
    }

    /**
     * Created lazily with double-checked locking on a volatile field.
     */
    private static volatile RpcSender instance = null;

    private RpcSender() {}

    public static RpcSender getInstance() {
        if (instance == null) {
            synchronized (RpcSender.class) {
                if (instance == null) {
                    instance = new RpcSender();
                }
            }
        }
        return instance;
    }

    @Override
    public final int init(Context context) {
        // Keeps no context and always returns 0.
        return 0;
    }
}
