/*
 * Sends RequestMessage JSON through a download client obtained from the service manager's RPC
 * service. One shared instance, reached through RequestSenderHolder, creates the client once in
 * its constructor; send then passes the UTF-8 bytes of the request root to that client together
 * with the caller's callback.
 */
package com.evtaro.bowerbird.message;

import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.download.DownloadCallback;
import com.baidu.bair.ext.svc.download.DownloadClient;
import com.baidu.bair.ext.svc.download.DownloadProvider;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.io.UnsupportedEncodingException;

public final class RequestSender {
    public DownloadClient client = null;

    RequestSender() {
        // client is always null at this point, so the provider lookup and createClient run once
        // per instance.
        if (this.client == null) {
            BairServiceHelper.InstanceHolder.getInstance();
            DownloadProvider downloadProvider = ServiceManager.SingletonHolder.getInstance().getRpcService();
            BairServiceHelper.InstanceHolder.getInstance();
            this.client = downloadProvider.createClient(ServiceManager.SingletonHolder.getInstance().hub);

            Boolean.valueOf(this.client != null);
            return;
        }
        Boolean.valueOf(true);
    }

    /**
     * Returns null if encoding throws; UTF-8 is a charset every Java platform must support, so the
     * bytes are normally returned.
     */
    public static byte[] encodeUtf8(String text) {
        byte[] bytes = null;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return bytes;
    }

    /**
     * Returns null without sending when the constructor got no client; otherwise returns whatever
     * the client's download call returns.
     */
    public final String send(RequestMessage message, DownloadCallback callback) {
        if (this.client == null)
            return null;
        return this.client.download("100", encodeUtf8(message.root.toString()), 4094, callback, 5000L);
    }

    public static final class RequestSenderHolder {
        /**
         * Created when the holder class is first initialised, which the JVM does once, on the
         * first getInstance call.
         */
        private static final RequestSender instance = new RequestSender();

        public static RequestSender getInstance() {
            return instance;
        }
    }
}
