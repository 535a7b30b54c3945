/*
 * Mutable description of a network request, filled in through public fields and two chaining
 * setters. Each instance gets a random UUID as requestId and a startTime read while it is built.
 */
package com.baidu.bair.ext.svc.store;

import android.util.Pair;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.UUID;

public final class RequestBuilder {

    public String method;

    public String host;

    public String requestId;

    public String userAgent;

    public byte[] body;

    public String url;

    public KeyStore trustStore;

    public KeyStore keyStore;

    public String keyAlias;

    public Pair credentials;

    public long timeout = 0L;

    public HashMap params = new HashMap();

    public HashMap headers = new HashMap();

    /**
     * Evaluates to 4094.
     */
    public int bufferSize = (4096 - 2);

    public StateListener listener;

    public ProgressCallback progressCallback;

    public boolean followRedirects = false;

    /**
     * Read during field initialization, which runs before the constructor body.
     */
    public long startTime = System.currentTimeMillis();

    public long endTime = 0L;

    public boolean cancelled = false;

    /**
     * Separate from timeout. setTimeout changes only timeout and leaves this at 0.
     */
    public long timeoutMs = 0L;

    public int retries;

    public boolean cached = false;

    public RequestBuilder() {
        requestId = UUID.randomUUID().toString();
        // Replaces the field's 0 default, so a new builder starts with 86400000 as its timeout.
        timeout = 86400000L;
        followRedirects = false;
        cancelled = false;
        timeoutMs = 0L;
        cached = false;
    }

    /**
     * params is a HashMap, so reusing a name replaces its earlier value.
     */
    public final RequestBuilder addParam(final String name, final String value) {
        params.put(name, value);
        return this;
    }

    /**
     * Values of zero or below are ignored. setTimeout(0) and setTimeout(-5) both keep the current
     * value, such as the constructor's 86400000.
     */
    public final RequestBuilder setTimeout(final long ttl) {
        if (ttl > 0) {
            timeout = ttl;
        }
        return this;
    }
}
