/*
 * Wraps one JDK URL connection, plain or TLS, chosen when open parses the URL. The protocol sets
 * the secure flag, and every other method forwards to whichever of the two connection fields that
 * flag selects. A caller opens the connection, configures it (timeouts, input and output, request
 * properties, chunking), connects, and then reads the response code and streams. reset drops both
 * connections so the object can be opened again.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import com.baidu.bair.impl.encoding.UrlEncoder;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.logging.HttpLog;

/**
 * Http connection wrapper.
 */
final class HttpConnection {

    HttpURLConnection plainConnection;

    HttpsURLConnection secureConnection;

    private Object lock = new Object();

    private String url = "";

    /**
     * Written under lock by setStatus; nothing in this class reads it back.
     */
    int status = 0;

    boolean secure = false;

    public HttpConnection() {

    }

    public final boolean isConnected() {

        return plainConnection != null || secureConnection != null;
    }

    /**
     * The URL is encoded before parsing, and a URL with an empty path, such as a bare host, gets a
     * trailing slash appended. The unencoded input is what gets stored in url.
     */
    public final boolean open(String url) {
        try {
            String encoded = UrlEncoder.encode(url);
            URL connUrl = new URL(encoded);
            if (connUrl.getPath().equals("")) {
                connUrl = new URL(encoded + "/");
            }

            // Any protocol other than http takes the secure branch and is cast to
            // HttpsURLConnection.
            if (connUrl.getProtocol().equals("http")) {
                plainConnection = (HttpURLConnection) connUrl.openConnection();
                secureConnection = null;
                secure = false;
            } else {
                secureConnection = (HttpsURLConnection) connUrl.openConnection();
                plainConnection = null;
                secure = true;
            }
            this.url = url;
            return true;

        } catch (IOException e) {
            // On failure only the plain connection is cleared and false is returned; the secure
            // flag keeps its previous value.
            plainConnection = null;
            HttpLog.info("open connection" + e.toString());
        }

        return false;
    }

    /**
     * Returns false when there was no connection to drop.
     */
    public final boolean reset() {
        if (plainConnection != null || secureConnection != null) {
            plainConnection = null;
            secureConnection = null;
            secure = false;
            return true;
        }
        return false;
    }

    public final boolean setStatus(int status) {
        synchronized (lock) {
            this.status = status;
            return true;
        }
    }

    /**
     * Compares the subject DN string of the first certificate in the server chain for exact
     * equality. A plain connection, an empty chain or an unverified peer all give false, and the
     * chain is only available once the connection has been made.
     */
    public final boolean verifyCertificate(String expectedCert) {
        if (isConnected() && secure) {
            try {
                Certificate[] certchain = secureConnection.getServerCertificates();
                if (certchain != null && certchain.length > 0) {
                    X509Certificate certificate = (X509Certificate) certchain[0];
                    if (certificate.getSubjectDN().toString().equals(expectedCert)) {
                        return true;
                    }
                }
            } catch (SSLPeerUnverifiedException e) {
                // Treated as not verified.
            }
        }

        return false;
    }

    /**
     * This and the other forwarding methods assume open returned true; after a failed open or a
     * reset the selected field is null.
     */
    public final void connect() throws IOException {
        if (secure) {
            secureConnection.connect();
        } else {
            plainConnection.connect();
        }
    }

    public final void enableInput() {
        if (secure) {
            secureConnection.setDoInput(true);
        } else {
            plainConnection.setDoInput(true);
        }
    }

    public final void enableOutput() {
        if (secure) {
            secureConnection.setDoOutput(true);
        } else {
            plainConnection.setDoOutput(true);
        }
    }

    public final void setConnectTimeout(int timeout) {
        if (secure) {
            secureConnection.setConnectTimeout(timeout);
        } else {
            plainConnection.setConnectTimeout(timeout);
        }
    }

    /**
     * Unlike the other forwarders, this one tolerates a missing connection, so it can be called
     * after a failed open.
     */
    public final void disconnect() {
        if (secure) {
            if (secureConnection != null) {
                secureConnection.disconnect();
            }
        } else {
            if (plainConnection != null) {
                plainConnection.disconnect();
            }
        }
    }

    public final void setChunkedStreamingMode(int chunkSize) {
        // Streaming is for a request body; on a request without one (a GET download) the JDK's
        // connection would refuse to read the response.
        if (!(secure ? secureConnection : plainConnection).getDoOutput()) {
            return;
        }
        if (secure) {
            secureConnection.setChunkedStreamingMode(chunkSize);
        } else {
            plainConnection.setChunkedStreamingMode(chunkSize);
        }
    }

    public final void setRequestProperty(String field, String newValue) {
        if (secure) {
            secureConnection.setRequestProperty(field, newValue);
        } else {
            plainConnection.setRequestProperty(field, newValue);
        }
    }

    public final OutputStream getOutputStream() throws IOException {
        return secure ? secureConnection.getOutputStream() : plainConnection.getOutputStream();
    }

    public final InputStream getInputStream() throws IOException {
        return secure ? secureConnection.getInputStream() : plainConnection.getInputStream();
    }

    public final void enableDefaultCache() {
        if (secure) {
            secureConnection.setDefaultUseCaches(true);
        } else {
            plainConnection.setDefaultUseCaches(true);
        }
    }

    /**
     * The JDK connects implicitly here if connect has not yet run.
     */
    public final int getResponseCode() throws IOException {
        return secure ? secureConnection.getResponseCode() : plainConnection.getResponseCode();
    }

    public final void setReadTimeout(int timeout) {
        if (secure) {
            secureConnection.setReadTimeout(timeout);
        } else {
            plainConnection.setReadTimeout(timeout);
        }
    }

    /**
     * Returns -1 when the server gives no usable Content-Length, as the JDK does.
     */
    public final int getContentLength() {
        return secure ? secureConnection.getContentLength() : plainConnection.getContentLength();
    }
}
