/*
 * Broadcast receiver that hands each intent, with its context, to the ActionHandler HandlerLocator
 * returns for that context, and drops the broadcast when none is found.
 */
package com.evtaro.bowerbird;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtaro.bowerbird.receiver.ActionHandler;
import com.evtaro.bowerbird.receiver.HandlerLocator;

public class CoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ActionHandler handler = HandlerLocator.getHandler(context);
        if (null != handler) {
            handler.onReceive(context, intent);
        }
    }
}
