package com.anquao.wedoyr;

import android.os.Looper;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.desktoppet.business.timer.TimerDispatcher;
import java.util.Timer;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part before each test's application starts (a Robolectric plugin, META-INF/services):
 * the SDK's server is up, as it would be for the app on a device (the SDK's RPC clients take its
 * address when they are made, at the app's start), and the receivers the app's singletons registered
 * so far are kept (Host). The last test's app is gone, as an ended process is: its tick timer stops
 * (under the lock its ticks run in) and what it left on the main looper is dropped.
 */
public final class BeforeApp implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        StandInServer.start();
        Host.keepReceivers();
        TimerDispatcher last = TimerDispatcher.instance;
        if (last != null) {
            synchronized (last) {
                Timer timer = ReflectionHelpers.getField(last, "timer");
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
        if (Looper.getMainLooper() != null) {
            ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        }
    }
}
