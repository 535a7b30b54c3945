package com.evtaro.bowerbird.receiver;

import android.content.Context;
import android.content.Intent;

import com.evtaro.bowerbird.CoreService;
import com.evtaro.bowerbird.center.Center;

public final class BroadcastActionHandler
        implements ActionHandler {
    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        Center localCenter = Center.getInstance(paramContext);
        String str = paramIntent.getAction();
        // Action is read before this check, so a null center simply ignores the broadcast.
        if (localCenter == null) {
            return;
        }
        Intent localIntent;
        boolean bool;

        switch (str) {
            default:
                // Any action without its own case starts the service only once: the started flag
                // is read and set before the check, so later unmatched broadcasts return early.
                bool = localCenter.started;
                localCenter.started = true;
                if ((bool))
                    return;
                localIntent = new Intent(paramContext, CoreService.class);
                localIntent.putExtra("com.evtaro.bowerbird.msg", 7);
                // Every path that starts CoreService also acquires the shared wake lock, so the
                // service side is expected to release it once the work is done.
                localIntent.putExtra("com.evtaro.bowerbird.trigger", 1);
                paramContext.startService(localIntent);
                localCenter.wakeLock.acquire();
                break;
            // Boot always starts the service with message 7, regardless of the started flag.
            case "android.intent.action.BOOT_COMPLETED":
                localIntent = new Intent(paramContext, CoreService.class);
                localIntent.putExtra("com.evtaro.bowerbird.msg", 7);
                localIntent.putExtra("com.evtaro.bowerbird.trigger", 1);
                paramContext.startService(localIntent);
                localCenter.wakeLock.acquire();
                break;
            case "com.evtaro.bowerbird.center.ACTION_FORE_NOTIFICATION":
                localIntent = new Intent(paramContext, CoreService.class);
                localIntent.putExtra("com.evtaro.bowerbird.msg", 0);
                localIntent.putExtra("com.evtaro.bowerbird.trigger", 1);
                paramContext.startService(localIntent);
                localCenter.wakeLock.acquire();
                break;
            case "com.evtaro.bowerbird.center.ACTION_SAMPLE_ALARM":
                // Sampling alarms are dropped while the center is in CommonRunning, so no service
                // start or wake lock happens then.
                if (localCenter.state == Center.State.CommonRunning)
                    return;
                localIntent = new Intent(paramContext, CoreService.class);
                localIntent.putExtra("com.evtaro.bowerbird.msg", 6);
                localIntent.putExtra("com.evtaro.bowerbird.trigger", 1);
                paramContext.startService(localIntent);
                localCenter.wakeLock.acquire();
                break;
            case "com.evtaro.bowerbird.center.ACTION_SAMPLE_ALARM_IA":
                if (localCenter.state == Center.State.CommonRunning)
                    return;
                localIntent = new Intent(paramContext, CoreService.class);
                localIntent.putExtra("com.evtaro.bowerbird.msg", 6);
                localIntent.putExtra("com.evtaro.bowerbird.trigger", 1);
                // Same as the plain sample alarm, except this extra marks the interactive
                // frequency.
                localIntent.putExtra("com.evtaro.bowerbird.center.interactivefreq", true);
                paramContext.startService(localIntent);
                localCenter.wakeLock.acquire();
                break;
            case "android.intent.action.SCREEN_ON":
                // Screen events skip the service and go straight to the center, reusing the
                // received intent with start id 0.
                paramIntent.putExtra("com.evtaro.bowerbird.center.msg", 10);
                paramIntent.putExtra("com.evtaro.bowerbird.center.startid", 0);
                localCenter.dispatchIntent(paramIntent, null);
                break;
            case "android.intent.action.SCREEN_OFF":
                paramIntent.putExtra("com.evtaro.bowerbird.center.msg", 11);
                paramIntent.putExtra("com.evtaro.bowerbird.center.startid", 0);
                localCenter.dispatchIntent(paramIntent, null);
        }
    }
}
