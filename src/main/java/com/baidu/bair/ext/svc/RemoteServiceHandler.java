/*
 * Handler installed in BpcManager by RemoteBairService. A message with what equal to 1 boots the
 * core through Bootstrap.init with the service's context. Every other code is ignored.
 */
package com.baidu.bair.ext.svc;

import android.os.Handler;
import android.os.Message;

import com.baidu.bair.ext.core.boot.Bootstrap;

final class RemoteServiceHandler extends Handler {

    final RemoteBairService service;

    /**
     * No Looper is passed, so messages run on the thread that built the handler, which is the
     * thread running onCreate.
     */
    RemoteServiceHandler(final RemoteBairService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1: {
                Bootstrap.init(service.context);
                break;
            }
            default: {
                // do nothing...
            }
        }
    }
}
