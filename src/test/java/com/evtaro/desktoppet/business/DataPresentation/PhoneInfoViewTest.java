package com.evtaro.desktoppet.business.DataPresentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.provider.DataProvider;
import com.evtaro.desktoppet.Jobs;
import com.evtaro.desktoppet.common_ui.PowerChart;
import com.evtaro.desktoppet.data.BatteryDay;
import com.evtaro.desktoppet.data.BatteryDaysManager;
import com.evtaro.desktoppet.database.ProviderHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/** The phone info rows from tasks 1–3 and the detail screens they open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ActivityManagerShadow.class) // the device's per-process memory (task 7)
public class PhoneInfoViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        Host.idle(); // after the host's own device state
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("status", 3));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
    }

    @Test
    public void rowsFillAndOpenTheirDetailScreens() throws Exception {
        Jobs.bridgeReady();
        BowerDatabase.delete("BatteryTask", null, null);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        Jobs.batterySample(today.getTimeInMillis() + 3600_000, 80, 3); // today's samples for the estimate
        Jobs.batterySample(today.getTimeInMillis() + 7200_000, 70, 3);

        Activity info = Robolectric.buildActivity(PhoneInfoActivity.class).setup().get();
        Jobs.until(() -> info.findViewById(R.id.power_item).isEnabled()
                && info.findViewById(R.id.memory_item).isEnabled()
                && info.findViewById(R.id.storage_item).isEnabled(), 10);
        assertEquals("剩余 80%", text(info, R.id.power_remainder));
        assertTrue(text(info, R.id.power_time), text(info, R.id.power_time).matches(".*(\\d+h\\d+m|\\d+小时\\d+分)"));
        // solveTime takes (percents, minutes), as PhoneInfoView passes them: 20 % at 1:00, 30 % at 2:00, full 7 h later
        assertEquals(420, PowerChart.solveTime(new int[] {20, 30}, new int[] {60, 120}));
        assertEquals("空间充足", text(info, R.id.storage_state));

        Intent memory = open(info, R.id.memory_item);
        assertEquals(1L << 30, memory.getLongExtra("datapresentation.phoneinfo.avail", 0));
        Activity memoryScreen = Robolectric.buildActivity(MemoryActivity.class, memory).setup().get();
        ListView apps = memoryScreen.findViewById(R.id.data_list);
        Jobs.until(() -> apps.getAdapter() != null, 10);
        assertTrue(apps.getAdapter().getCount() > 0);
        assertTrue(text(memoryScreen, R.id.app_total).matches("APP \\d+%"));

        Intent storage = open(info, R.id.storage_item);
        assertEquals(4096000L, storage.getLongExtra("datapresentation.phoneinfo.total", 0));
        assertEquals(40, storage.getIntExtra("datapresentation.phoneinfo.percent", 0));
        Activity storageScreen = Robolectric.buildActivity(StorageActivity.class, storage).setup().get();
        ListView types = storageScreen.findViewById(R.id.list_storage);
        Jobs.until(() -> types.getAdapter().getCount() > 0, 10);

        Activity power = Robolectric.buildActivity(PowerActivity.class, open(info, R.id.power_item)).setup().get();
        assertTrue(text(power, R.id.power_percentage).matches("剩余电量80%，可用\\d+小时\\d+分钟"));
        assertEquals(7, ((RecyclerView) power.findViewById(R.id.record_list)).getAdapter().getItemCount());
        // the chart's white labels need a background of their own on the white screen
        assertNotEquals(Color.WHITE, ((ColorDrawable) power.findViewById(R.id.power_chart).getBackground()).getColor());
    }

    @Test
    public void closingBeforeTheServiceIsReadyCancelsNothing() throws Exception {
        Jobs.rebind();
        ActivityController<PhoneInfoActivity> info = Robolectric.buildActivity(PhoneInfoActivity.class).setup();
        info.pause().stop().destroy();
        Jobs.bridgeReady(); // within this test: the host drops its main looper's messages at a test's end
    }

    @Test
    public void weekListShowsTheNewestSevenDays() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        BowerDatabase.delete("BatteryDays", null, null);
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 10; i++, day.add(Calendar.DAY_OF_MONTH, -1)) {
            ContentValues row = new ContentValues();
            row.put("date", format.format(day.getTime()));
            row.put("normal", 10 + i);
            ProviderHelper.getInstance().insert(Uri.withAppendedPath(DataProvider.contentUri, "BatteryDays"), row);
        }
        List<BatteryDay> week = BatteryDaysManager.getLastWeek();
        assertEquals(10, week.get(0).normal);
        assertEquals(16, week.get(6).normal);
    }

    private static Intent open(Activity info, int row) {
        info.findViewById(row).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
