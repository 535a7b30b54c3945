/*
 * Request callbacks for start, success, failure and cancel. The last three carry a ContentPayload.
 */
package com.baidu.bair.ext.svc.store;

public interface StateListener {

    void onStart();

    void onSuccess(ContentPayload data);

    void onFailure(ContentPayload data);

    void onCancel(ContentPayload data);
}
