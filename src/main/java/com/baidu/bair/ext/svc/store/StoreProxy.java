/*
 * Store that forwards load and exists to the shared RpcSender only after init has stored a
 * Context. Before that, load returns null and exists returns false. init also initializes the
 * RpcSender with that context and returns 0.
 */
package com.baidu.bair.ext.svc.store;

import android.content.Context;

import com.baidu.bair.impl.svc.rpcsender.RpcSender;

public final class StoreProxy implements Store {

    private Context context;

    @Override
    public final String load(final RequestBuilder request) {
        String result = null;
        if (context != null) {
            result = RpcSender.getInstance().load(request);
        }
        return result;
    }

    @Override
    public final boolean exists(final String filename) {
        boolean isExists = false;
        if (context != null) {
            isExists = RpcSender.getInstance().exists(filename);
        }
        return isExists;
    }

    @Override
    public final int init(final Context context) {
        // If context is null here, load and exists stay disabled, but RpcSender.init still
        // receives the null.
        this.context = context;
        RpcSender.getInstance().init(context);
        return 0;
    }

    @Override
    public final void release() {
        // only obtains the shared sender instance
        RpcSender.getInstance();
    }
}
