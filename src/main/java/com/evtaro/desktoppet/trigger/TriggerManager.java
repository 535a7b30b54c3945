/*
 * Singleton tick receiver that hands each tick to a new TriggerThread, which runs the triggers
 * below in order off the caller's thread.
 */
package com.evtaro.desktoppet.trigger;

import com.evtaro.desktoppet.schedule.DurationCallback;

public final class TriggerManager implements DurationCallback {

    private static TriggerManager instance;
    static {
        instance = new TriggerManager();
    }

    private TriggerManager() {
    }

    public static TriggerManager getInstance() {
        return instance;
    }

    /**
     * The history trigger runs before the server-time trigger.
     */
    public DurationCallback[] triggers = new DurationCallback[] {
            new HistoryDataTrigger(), new ServerTimeTrigger()
    };

    @Override
    public final void onTime(long triggerTime) {
        // 在新线程中依次触发各个 trigger
        new TriggerThread(this, triggerTime).start();
    }
}
