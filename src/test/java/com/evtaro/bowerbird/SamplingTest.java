package com.evtaro.bowerbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.Call;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.bowerbird.center.Center;
import com.evtaro.bowerbird.database.BowerDatabase;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ActivityManagerShadow.class)
public class SamplingTest {

    /** The sample alarm runs each due common task (1-8): each writes its table and reports its record; old rows are pruned; clients get 5. */
    @Test
    public void sampleAlarmRunsTheDueTasks() throws Exception {
        // an app process of the device: its command line is its package name (this run's own, as
        // other runs on the machine may have theirs)
        String name = "com.evtaro.sample" + ProcessHandle.current().pid();
        Process app = new ProcessBuilder("bash", "-c", "exec -a " + name + " cat").start();
        try {
            sampleRound(name);
        } finally {
            app.destroy();
        }
    }

    private void sampleRound(String appName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.idle();
        // the device's battery state
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        BowerDatabase.getDatabase(app, true); // a fresh install: every task is due
        long start = System.currentTimeMillis();
        ContentValues old = new ContentValues();
        old.put("total", 1);
        old.put("avail", 1);
        old.put("SampleTime", start - 6 * 86400000L); // cleanStrategy days:5
        old.put("DataSource", 1);
        BowerDatabase.replace("Memory", null, old);
        // task 3's strategy names no days: its table keeps even old rows
        old.put("sdindex", 9);
        BowerDatabase.replace("SDCard", null, old);
        ContentValues noDays = new ContentValues();
        noDays.put("cleanStrategy", "maxlen:1000");
        BowerDatabase.update("TaskConfig", noDays, "taskid=?", new String[] {"3"});
        StandInServer server = StandInServer.start();
        int reported = server.reports.size();

        ServiceClient client = new ServiceClient();
        int rounds = client.count(5);
        // the repeating alarm the start (msg 7) made the center set
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Center.getInstance(null).context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] sample = new ShadowAlarmManager.ScheduledAlarm[1];
        assertTrue(Host.runUntil(() -> (sample[0] = sampleAlarm(alarms)) != null, Duration.ofSeconds(10)));
        alarms.fireAlarm(sample[0]);
        client.await(5, rounds + 1);

        String sampled = "DataSource=1 AND SampleTime>=?";
        String since = String.valueOf(start);
        for (String table : new String[] {"BatteryTask", "Memory", "SDCard", "DeviceBase", "FileType", "AppBase", "AppRam", "AppSpace"}) {
            assertTrue(table, client.rows(table, sampled, since) > 0);
        }
        assertEquals(1, client.rows("BatteryTask", sampled + " AND level=?", since, "57"));
        assertEquals(1, client.rows("AppRam", sampled + " AND package=?", since, appName));
        assertEquals(0, client.rows("Memory", "SampleTime<?", String.valueOf(start - 5 * 86400000L)));
        assertEquals(1, client.rows("SDCard", "sdindex=?", "9"));
        assertEquals(8, client.rows("TaskConfig", "lastExectime>=?", since));

        // each task's record reaches the server through the SDK's report cache (4001-4008)
        Set<String> types = new HashSet<>();
        assertTrue(types.toString(), Host.runUntil(() -> {
            for (Call report : server.reports.subList(reported, server.reports.size())) {
                types.add(report.text().substring(2, 6));
            }
            return types.containsAll(Set.of("4001", "4002", "4003", "4004", "4005", "4006", "4007", "4008"));
        }, Duration.ofSeconds(90)));
    }

    static ShadowAlarmManager.ScheduledAlarm sampleAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().startsWith("com.evtaro.bowerbird.center.ACTION_SAMPLE_ALARM")) {
                return alarm;
            }
        }
        return null;
    }
}
