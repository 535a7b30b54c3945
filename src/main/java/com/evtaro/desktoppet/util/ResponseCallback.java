/*
 * Receives HttpGetTask's outcome: the whole body as one string, or the exception that ended the
 * request.
 */
package com.evtaro.desktoppet.util;

public abstract interface ResponseCallback {
    public abstract void onSuccess(String response);

    public abstract void onError(Exception error);
}
