/*
 * Creation hook for LazySingleton: returns a new BroadcastActionHandler when given a Context, and
 * null for anything else.
 */
package com.evtaro.bowerbird.receiver;

import android.content.Context;

import com.evtaro.bowerbird.util.LazySingleton;

final class HandlerFactory
        extends LazySingleton {
    @Override
    public final Object create(Object obj) {
        if (!(obj instanceof Context))
            return null;
        return new BroadcastActionHandler();
    }
}
