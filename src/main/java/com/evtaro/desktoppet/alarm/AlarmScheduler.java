/*
 * Keeps one process-wide scheduler that wraps the system AlarmManager and registers a repeating
 * broadcast for the hourly action. init must run before scheduleHourlyAlarm, because until then
 * alarmManager is null and scheduling does nothing.
 */
package com.evtaro.desktoppet.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmScheduler {

    protected AlarmManager alarmManager = null;
    protected Context context = null;

    private static volatile AlarmScheduler instance;

    private AlarmScheduler() {
    }

    public final void init(Context c) {
        // Only the first call with a context stores it; later calls keep the existing context and
        // manager.
        if (context == null || alarmManager == null) {
            context = c;
            alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        }
    }

    public final void scheduleHourlyAlarm() {
        if (alarmManager != null) {
            // first alarm fires one minute from now, then every hour
            long startAlarm = SystemClock.elapsedRealtime() + 1000 * 60; // 1 minute
            // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device.
            // FLAG_CANCEL_CURRENT cancels any existing matching pending intent before a new one is
            // made.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startAlarm, AlarmManager.INTERVAL_HOUR,
                    PendingIntent.getBroadcast(context, 0, new Intent("com.evtaro.desktoppet.alarm.ACTION_ONE_HOUR_ALARM"), PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }

    public static AlarmScheduler getInstance() {
        // Double-checked locking: the volatile field makes an instance built inside the lock
        // visible to threads that read it outside the lock.
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler();
                }
            }
        }
        return instance;
    }

}
