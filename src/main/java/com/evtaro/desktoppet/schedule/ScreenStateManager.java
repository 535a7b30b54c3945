/*
 * Tracks whether the screen is on, off or unlocked. Its inner receiver writes a shared volatile
 * state from screen broadcasts, and isUnlocked reads that state. After each broadcast that leaves
 * the state unlocked, and only if the account has skill 3, the receiver starts AlarmService and
 * passes the broadcast action as an extra.
 */
package com.evtaro.desktoppet.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtaro.desktoppet.alarm.AlarmService;
import com.evtaro.desktoppet.config.AccountManager;

/**
 *Screen State Manager
 */
public class ScreenStateManager {

    private static volatile ScreenStateManager instance = null;

    // 0 = screen on, 1 = screen off, 2 = unlocked
    private volatile int screenState;

    public ScreenReceiver screenReceiver;

    /**
     * Starts in the unlocked state, so isUnlocked returns true before any broadcast arrives.
     */
    private ScreenStateManager() {
        screenState = 2;
        this.screenReceiver= new ScreenReceiver();
    }

    /**
     * @return is unlock
     */
    public final boolean isUnlocked() {
        new StringBuilder("isUnlock: state=").append(this.screenState);
        return 2 == this.screenState;
    }

    public static ScreenStateManager getInstance() {
        // Double-checked locking. The volatile field lets the unlocked first check skip the lock
        // once the instance exists. The second check stops two threads that both saw null from
        // creating two instances.
        if (null == instance) {
            synchronized (ScreenStateManager.class) {
                if (null == instance) {
                    instance = new ScreenStateManager();
                }
            }
        }
        return instance;
    }

    public final class ScreenReceiver extends BroadcastReceiver {
        private ScreenReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action other than these three leaves the stored state unchanged.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenState = 0;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenState = 1;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenState = 2;
            }

            // The test reads the stored state, not this action, so any broadcast that arrives
            // while the state is already unlocked also starts the service.
            if (2 == screenState && AccountManager.getInstance().hasSkill(3)) {
                Intent screenStateIntent = new Intent(context, AlarmService.class);
                screenStateIntent.putExtra("com.evtaro.desktoppet.alarm.key",
                        "com.evtaro.desktoppet.screen.ACTION_SCREEN_STATE");
                screenStateIntent.putExtra("com.evtaro.desktoppet.screen.key", action);
                context.startService(screenStateIntent);
            }
        }
    }
}
