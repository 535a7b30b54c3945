/*
 * Contract for objects that handle a broadcast given its Context and Intent.
 */
package com.evtaro.bowerbird.receiver;

import android.content.Context;
import android.content.Intent;

public abstract interface ActionHandler
{
   public abstract void onReceive(Context context, Intent intent);
}
