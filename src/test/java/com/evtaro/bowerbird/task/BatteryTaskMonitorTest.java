package com.evtaro.bowerbird.task;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import com.anquao.wedoyr.Host;
import com.evtaro.bowerbird.database.BowerDatabase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

    private int[] day(String date) {
        try (Cursor c = BowerDatabase.query("BatteryDays", "date='" + date + "'")) {
            return c.moveToFirst() ? new int[] {c.getInt(c.getColumnIndex("total")), c.getInt(c.getColumnIndex("full"))} : new int[2];
        }
    }

    /** Task 9: each battery broadcast goes to the service (8); a charge from 10 % to full, unplugged 5 minutes, counts as "full" for its day. */
    @Test
    public void fullChargeCountsForItsDay() {
        BowerDatabase.getDatabase(app, true);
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
            assertEquals(2, sent.size());
            assertEquals(8, sent.get(1).what);
            assertEquals(9, sent.get(1).getData().getInt("com.evtaro.bowerbird.taskid"));
        } finally {
            monitor.unit();
        }
    }
}
