/*
 * Receives a request's outcome: parsed message, network error or business error.
 */
package com.evtaro.desktoppet.data;

public interface Callback {

    public void onSuccess(Object object);

    public void onNetworkError(int errorCode);

    public void onBusinessError(int errorCode);
}
