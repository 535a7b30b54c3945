package com.evtaro.bowerbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import com.anquao.wedoyr.Host;
import com.evtaro.bowerbird.center.Center;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CoreReceiverTest {
    private static final String CENTER = "com.evtaro.bowerbird.center.";

    /** The start the receiver makes for the action (the receiver's starts carry a trigger; the app's own do not). */
    private Intent receive(String action) {
        Application app = RuntimeEnvironment.getApplication();
        new CoreReceiver().onReceive(app, new Intent(action));
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.hasExtra("com.evtaro.bowerbird.trigger")) {
                return started;
            }
        }
        return null;
    }

    /** Boot and the center's actions start the service (msg 7, 0, 6) under the wake lock; alarms wait while a round runs. */
    @Test
    public void bootAndCenterActionsStartTheService() {
        Center center = Center.getInstance(RuntimeEnvironment.getApplication());
        Intent boot = receive(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(CoreService.class.getName(), boot.getComponent().getClassName());
        assertEquals(7, boot.getIntExtra(ServiceClient.MSG, 0));
        assertTrue(center.wakeLock.isHeld());
        Host.service(boot.getComponent(), boot).onStartCommand(boot, 0, 1); // trigger 1: the service lets the lock go
        assertFalse(center.wakeLock.isHeld());

        assertEquals(0, receive(CENTER + "ACTION_FORE_NOTIFICATION").getIntExtra(ServiceClient.MSG, -1));
        assertEquals(6, receive(CENTER + "ACTION_SAMPLE_ALARM").getIntExtra(ServiceClient.MSG, 0));
        Intent ia = receive(CENTER + "ACTION_SAMPLE_ALARM_IA");
        assertEquals(6, ia.getIntExtra(ServiceClient.MSG, 0));
        assertTrue(ia.getBooleanExtra(CENTER + "interactivefreq", false));
        center.state = Center.State.CommonRunning;
        try {
            assertNull(receive(CENTER + "ACTION_SAMPLE_ALARM"));
        } finally {
            center.state = Center.State.NONE;
        }
        while (center.wakeLock.isHeld()) {
            center.wakeLock.release();
        }
    }

    /** The screen receiver CoreService registers switches the sample alarm: screen off every 300 s, on every 30 s. */
    @Test
    public void screenOnOffSwitchesTheAlarm() {
        ServiceClient client = new ServiceClient();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Center.getInstance(null).context.getSystemService(Context.ALARM_SERVICE));
        client.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(Host.runUntil(() -> alarmEvery(alarms, 300000L, CENTER + "ACTION_SAMPLE_ALARM"), Duration.ofSeconds(10)));
        client.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(Host.runUntil(() -> alarmEvery(alarms, 30000L, CENTER + "ACTION_SAMPLE_ALARM_IA"), Duration.ofSeconds(10)));
    }

    /** The center has one sample alarm, of that action and interval. */
    private static boolean alarmEvery(ShadowAlarmManager alarms, long interval, String action) {
        List<ShadowAlarmManager.ScheduledAlarm> sample = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getAction().startsWith(CENTER)) {
                sample.add(alarm);
            }
        }
        return sample.size() == 1 && sample.get(0).interval == interval
                && action.equals(shadowOf(sample.get(0).operation).getSavedIntent().getAction());
    }
}
