/*
 * Routes broadcast intents to the Center and CoreService. Most actions start CoreService with a
 * com.evtaro.bowerbird.msg code of 7, 0 or 6 and trigger 1, then acquire the Center's wake lock.
 * Screen on and off instead tag the received intent with center message 10 or 11 and hand it
 * straight to Center.dispatchIntent. Center.started and Center.state decide whether some actions
 * are skipped.
 */
package com.evtaro.bowerbird.receiver;

import android.content.Context;
import android.content.Intent;

import com.evtaro.bowerbird.CoreService;
import com.evtaro.bowerbird.center.Center;

public final class BroadcastActionHandler
        implements ActionHandler {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Center center = Center.getInstance(context);
        String action = intent.getAction();
        // With no Center nothing is started and no wake lock is taken.
        if (center == null) {
            return;
        }
        Intent serviceIntent;
        boolean wasStarted;

        switch (action) {
            // Java takes default only when no case label matches, even though it is written first.
            // An unlisted action starts CoreService with message 7 only the first time: started is
            // set to true before the check, so later unlisted actions return early.
            default:
                wasStarted = center.started;
                center.started = true;
                if ((wasStarted))
                    return;
                serviceIntent = new Intent(context, CoreService.class);
                serviceIntent.putExtra("com.evtaro.bowerbird.msg", 7);
                serviceIntent.putExtra("com.evtaro.bowerbird.trigger", 1);
                context.startService(serviceIntent);
                // Taken after the service start; each path here that starts the service acquires
                // it once more.
                center.wakeLock.acquire();
                break;
            // Unlike default, boot always starts the service with message 7 and neither reads nor
            // sets started.
            case "android.intent.action.BOOT_COMPLETED":
                serviceIntent = new Intent(context, CoreService.class);
                serviceIntent.putExtra("com.evtaro.bowerbird.msg", 7);
                serviceIntent.putExtra("com.evtaro.bowerbird.trigger", 1);
                context.startService(serviceIntent);
                center.wakeLock.acquire();
                break;
            case "com.evtaro.bowerbird.center.ACTION_FORE_NOTIFICATION":
                serviceIntent = new Intent(context, CoreService.class);
                serviceIntent.putExtra("com.evtaro.bowerbird.msg", 0);
                serviceIntent.putExtra("com.evtaro.bowerbird.trigger", 1);
                context.startService(serviceIntent);
                center.wakeLock.acquire();
                break;
            case "com.evtaro.bowerbird.center.ACTION_SAMPLE_ALARM":
                // While the Center is in CommonRunning the alarm is ignored: no service start and
                // no wake lock.
                if (center.state == Center.State.CommonRunning)
                    return;
                serviceIntent = new Intent(context, CoreService.class);
                serviceIntent.putExtra("com.evtaro.bowerbird.msg", 6);
                serviceIntent.putExtra("com.evtaro.bowerbird.trigger", 1);
                context.startService(serviceIntent);
                center.wakeLock.acquire();
                break;
            case "com.evtaro.bowerbird.center.ACTION_SAMPLE_ALARM_IA":
                if (center.state == Center.State.CommonRunning)
                    return;
                serviceIntent = new Intent(context, CoreService.class);
                serviceIntent.putExtra("com.evtaro.bowerbird.msg", 6);
                serviceIntent.putExtra("com.evtaro.bowerbird.trigger", 1);
                // Same as the plain sample alarm, plus the interactivefreq flag set to true.
                serviceIntent.putExtra("com.evtaro.bowerbird.center.interactivefreq", true);
                context.startService(serviceIntent);
                center.wakeLock.acquire();
                break;
            case "android.intent.action.SCREEN_ON":
                // The received intent itself carries the extras, with startid 0, and goes to
                // dispatchIntent with a null second argument; no service start or wake lock
                // follows.
                intent.putExtra("com.evtaro.bowerbird.center.msg", 10);
                intent.putExtra("com.evtaro.bowerbird.center.startid", 0);
                center.dispatchIntent(intent, null);
                break;
            case "android.intent.action.SCREEN_OFF":
                intent.putExtra("com.evtaro.bowerbird.center.msg", 11);
                intent.putExtra("com.evtaro.bowerbird.center.startid", 0);
                center.dispatchIntent(intent, null);
        }
    }
}
