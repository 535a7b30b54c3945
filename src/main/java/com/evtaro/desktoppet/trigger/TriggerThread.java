/*
 * Runs each of one TriggerManager's triggers in array order on its own thread with the same tick
 * time; an uncaught exception stops the rest.
 */
package com.evtaro.desktoppet.trigger;

import com.evtaro.desktoppet.schedule.DurationCallback;

final class TriggerThread extends Thread {

    final TriggerManager manager;
    final long triggerTime;

    TriggerThread(TriggerManager manager, long triggerTime) {
        this.manager = manager;
        this.triggerTime = triggerTime;
    }

    @Override
    public final void run() {
        for (DurationCallback trigger : manager.triggers) {
            trigger.onTime(triggerTime);
        }
    }
}
