package com.evtaro.bowerbird.message;

import com.baidu.bair.ext.svc.b_2;
import com.baidu.bair.impl.svc.services.a_2;

import java.io.UnsupportedEncodingException;

public final class RequestSender {
    public com.baidu.bair.ext.svc.f.c client = null;

    /**
     * Runs once through the holder; if the provider gives no client, send returns null for the
     * life of the process.
     */
    RequestSender() {
        if (this.client == null) {
            b_2.b.a();
            com.baidu.bair.ext.svc.f.a localDownloadProvider = a_2.a.a().a();
            b_2.b.a();
            this.client = localDownloadProvider.a(a_2.a.a().d_3);

            Boolean.valueOf(this.client != null);
            return;
        }
        Boolean.valueOf(true);
    }

    public static byte[] encodeUtf8(String paramString) {
        byte[] arrayOfByte = null;
        try {
            // UTF-8 is always present, so null comes back only if the string itself is null, which
            // throws first.
            arrayOfByte = paramString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
        }
        return arrayOfByte;
    }

    public final String send(RequestMessage paramRequestMessage, com.baidu.bair.ext.svc.f.b paramDownloadCallback) {
        if (this.client == null)
            return null;
        // The body is the whole root object; a 5000 ms timeout is passed along with the callback.
        return this.client.a("100", encodeUtf8(paramRequestMessage.root.toString()), 4094, paramDownloadCallback, 5000L);
    }

    public static final class RequestSenderHolder {
        private static final RequestSender instance = new RequestSender();

        public static RequestSender getInstance() {
            return instance;
        }
    }
}
