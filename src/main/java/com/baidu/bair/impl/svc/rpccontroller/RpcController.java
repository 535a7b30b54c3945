/*
 * Sends requests through the HTTP network Store for one app config, either asynchronously with a
 * DownloadCallback or synchronously by blocking the calling thread. RpcRequest.prepare builds each
 * request. The request is then stored in pendingRequests under its id and passed to the Store's
 * load. ResponseDispatcher later removes it and completes it. The Store is fetched lazily from the
 * service manager.
 */
package com.baidu.bair.impl.svc.rpccontroller;

import android.content.Context;
import android.os.Looper;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.download.DownloadCallback;
import com.baidu.bair.ext.svc.download.DownloadClient;
import com.baidu.bair.ext.svc.store.Store;
import com.baidu.bair.impl.util.DownloadUtil;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.util.concurrent.ConcurrentHashMap;

public class RpcController implements DownloadClient {

    private String serviceId = null;

    private Context context;

    private AppInfo config;

    private Store engine = null;

    private ResponseCallback responseDispatcher = null;

    /**
     * Keyed by request id and shared with ResponseDispatcher, which removes entries when responses
     * arrive.
     */
    ConcurrentHashMap pendingRequests = null;

    public RpcController(Context context, String serviceId, AppInfo base) {
        this.serviceId = serviceId;
        config = base;
        this.context = context;
        this.pendingRequests = new ConcurrentHashMap();
        this.responseDispatcher = new ResponseDispatcher(this);
    }

    /**
     * add a request to engine, get a replay when request done.
     */
    @Override
    public final String download(String URL, byte[] body, int flags,
            DownloadCallback callback, long timeout) {

        DownloadUtil.checkNotNull(URL);
        DownloadUtil.checkNotNull(body);
        DownloadUtil.checkIntBits(flags);
        DownloadUtil.checkLongRange(timeout);
        // Looks up the store once. The lock is on the class, so all controllers share it during
        // that first lookup.
        if (engine == null) {
            synchronized (RpcController.class) {
                if (engine == null) {
                    engine = ServiceManager.SingletonHolder.getInstance()
                            .getHttpNetworkService();
                }
            }
        }

        // Type 1 marks the request as async, so ResponseDispatcher completes it through the
        // callback instead of notify.
        final RpcRequest request = new RpcRequest(serviceId, config, URL,
                body, flags, callback, timeout, 1);

        Logger.log("send async request : serviceid = " + URL + " netType = "
                + flags + " timeout = " + timeout);
        request.prepare(context, responseDispatcher);
        // Returns the request id, or null if the store did not accept the request.
        return submitRequest(request);
    }

    /**
     * send a synchronous request and wait for its result
     * 
     * @param url URL
     * @param data request body
     * @return DownloadResult
     */
    @Override
    public final DownloadResult prepare(String url, byte[] data) {
        DownloadUtil.checkNotNull(url);
        DownloadUtil.checkNotNull(data);
        // Sync calls use fixed flags 4094 and a 5000 ms timeout, checked by the same validators as
        // download.
        DownloadUtil.checkIntBits(4094);
        DownloadUtil.checkLongRange(5000L);
        // Refused on the main thread because the wait below can block for up to 5000 ms.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Cannot be invokded in UI thread");
        }
        DownloadResult result = null;
        if (engine == null) {
            synchronized (RpcController.class) {
                if (engine == null) {
                    engine = ServiceManager.SingletonHolder.getInstance()
                            .getHttpNetworkService();
                }
            }
        }

        // Type 2 marks the request as sync: it has no callback, and ResponseDispatcher notifies on
        // the request object instead.
        final RpcRequest request = new RpcRequest(serviceId, config, url, data,
                4094, null,
                5000L, 2);

        Logger.log("send sync request : serviceid = " + url
                + " netType = 4094 timeout = 5000");
        request.prepare(context, responseDispatcher);

        // The result is 6 when there is no id, which includes a request whose load failed.
        if (submitRequest(request) == null) {
            result = new DownloadResult(6, null);
        } else {
            synchronized (request) {
                try {
                    // If the wait times out, nothing removes the entry. The state stays at the 1
                    // set by the constructor unless the listener has already set it.
                    request.wait(5000L);
                } catch (InterruptedException e) {
                }
            }
            result = new DownloadResult(request.state,
                    request.responseBody);
        }
        return result;
    }

    private String submitRequest(RpcRequest request) {
        // The entry is stored before load, so a response that arrives during load finds it. The
        // dispatcher's removal also locks the request, so it waits until load returns.
        synchronized (request) {
            String requestId = request.bairRequest.requestId;
            pendingRequests.put(requestId, request);
            // A null from load means it was not queued, so the entry is dropped and no id is
            // returned.
            if (engine.load(request.bairRequest) == null) {
                pendingRequests.remove(requestId);
                return null;
            }
            return requestId;
        }
    }
}
