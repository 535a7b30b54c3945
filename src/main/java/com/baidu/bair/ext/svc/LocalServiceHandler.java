/*
 * Handler installed in BpcManager by LocalBairService. A message with what equal to 1 calls
 * Bootstrap.init with the service's application context. Every other code is ignored.
 */
package com.baidu.bair.ext.svc;

import android.os.Handler;
import android.os.Message;

import com.baidu.bair.ext.core.boot.Bootstrap;

final class LocalServiceHandler extends Handler {

    final LocalBairService service;

    /**
     * No Looper is passed, so the handler binds to the thread that creates it, which is the thread
     * running onCreate.
     */
    LocalServiceHandler(final LocalBairService service) {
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
