/*
 * Looks up the ActionHandler for a given argument through one static HandlerFactory, casting the
 * result of its getInstance.
 */
package com.evtaro.bowerbird.receiver;

import com.evtaro.bowerbird.util.LazySingleton;

public final class HandlerLocator
{

    private static LazySingleton factory = new HandlerFactory();

    public static ActionHandler getHandler(Object obj)
    {
        return (ActionHandler)factory.getInstance(obj);
    }
}
