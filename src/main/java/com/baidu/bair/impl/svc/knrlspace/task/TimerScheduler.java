/*
 * Singleton wrapper around a one-thread ScheduledThreadPoolExecutor that runs commands after a
 * delay. All scheduled commands share that one thread, so a slow command holds up the ones due
 * after it.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimerScheduler {
    private static volatile TimerScheduler instance;

    public ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    private TimerScheduler() {

    }

    public static TimerScheduler getInstance() {
        if (instance == null) {
            synchronized (TimerScheduler.class) {
                if (instance == null) {
                    instance = new TimerScheduler();
                }
            }
        }
        return instance;
    }

    public final ScheduledFuture schedule(Runnable command, long delay, TimeUnit unit) {
        return executor.schedule(command, delay, unit);
    }

    public final void cancelScheduled(ScheduledFuture future) {
        if(future != null) {
            // cancel(true) interrupts the command if it is running. remove then takes it out of
            // the executor's queue instead of leaving it there until its due time.
            future.cancel(true);
            executor.remove((Runnable)future);
        }
    }
}
