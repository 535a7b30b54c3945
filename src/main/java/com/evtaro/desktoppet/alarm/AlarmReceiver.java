package com.evtaro.desktoppet.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the hourly alarm that AlarmScheduler arms and the boot broadcast, and hands each to
 * AlarmService with the action as its "com.evtaro.desktoppet.alarm.key" extra.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AlarmService.class);
        service.putExtra("com.evtaro.desktoppet.alarm.key", intent.getAction());
        context.startService(service);
    }
}
