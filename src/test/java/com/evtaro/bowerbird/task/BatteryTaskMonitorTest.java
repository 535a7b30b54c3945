package com.evtaro.bowerbird.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.BowerbirdCalls;
import com.anquao.wedoyr.server.Rpc100;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.bowerbird.database.BowerDatabase;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryTaskMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void unplugged() {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        Host.idle();
    }

    private static Cursor batteryDay(String date) {
        return BowerDatabase.getDatabase(null, false).query("BatteryDays", null, "date=?", new String[] {date}, null, null, null);
    }

    private static int queryStatus(String date) {
        try (Cursor c = batteryDay(date)) {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("status")) : -1;
        }
    }

    private int[] day(String date) {
        try (Cursor c = batteryDay(date)) {
            return c.moveToFirst() ? new int[] {c.getInt(c.getColumnIndex("total")), c.getInt(c.getColumnIndex("full"))} : new int[2];
        }
    }

    /**
     * Task 9: each battery broadcast goes to the service (8); a charge from 10 % to full, unplugged 5 minutes, counts as
     * "full" for its day, and the days before that are uploaded (203) and marked sent.
     */
    @Test
    public void fullChargeCountsForItsDayAndEarlierDaysAreUploaded() throws Exception {
        BowerDatabase.getDatabase(app, true);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        ContentValues pending = new ContentValues();
        pending.put("date", yesterday);
        pending.put("total", 3);
        pending.put("full", 2);
        pending.put("normal", 1);
        app.getContentResolver().insert(Uri.parse("content://com.evtaro.bowerbird.provider/BatteryDays"), pending);
        List<Message> sent = new ArrayList<>();
        BaseTask.TaskRequest request = new BaseTask.TaskRequest();
        request.context = app;
        request.messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }
        });
        BatteryTaskMonitor monitor = new BatteryTaskMonitor();
        monitor.init(request);
        Host.idle(); // the device's battery state at registration
        int reported = sent.size();
        try {
            BatteryTask.BatteryRecord start = new BatteryTask.BatteryRecord();
            start.sampleTime = System.currentTimeMillis() - 2 * 3600000L; // plugged in two hours ago
            start.level = 10;
            start.plugged = 1;
            monitor.chargeStart = start;
            unplugged();
            monitor.chargeEnd.sampleTime -= 301000; // and unplugged for over five minutes
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(monitor.chargeEnd.sampleTime));
            int[] before = day(date);
            unplugged();

            int[] after = day(date);
            assertEquals(before[0] + 1, after[0]);
            assertEquals(before[1] + 1, after[1]);
            Host.idle();
            assertEquals(reported + 2, sent.size());
            assertEquals(8, sent.get(reported + 1).what);
            assertEquals(9, sent.get(reported + 1).getData().getInt("com.evtaro.bowerbird.taskid"));

            BowerbirdCalls server = ((Rpc100) StandInServer.start().handler("100")).part(BowerbirdCalls.class);
            assertTrue(Host.runUntil(() -> !server.batteryDays.isEmpty() && queryStatus(yesterday) == 1, Duration.ofSeconds(20)));
            JSONObject uploaded = server.batteryDays.values().iterator().next().get(yesterday);
            assertEquals(3, uploaded.getInt("total"));
            assertEquals(2, uploaded.getInt("full"));
        } finally {
            monitor.unit();
        }
    }
}
