package com.evtaro.desktoppet.trigger;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.BowerbirdCalls;
import com.anquao.wedoyr.server.Call;
import com.anquao.wedoyr.server.Rpc100;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.ext.svc.download.DownloadCallback;
import com.evtaro.bowerbird.message.RequestMessage;
import com.evtaro.bowerbird.message.RequestSender;
import com.evtaro.desktoppet.Jobs;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.data.BatteryDay;
import com.evtaro.desktoppet.data.BatteryDaysManager;
import com.evtaro.desktoppet.database.ProviderHelper;
import java.text.SimpleDateFormat;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On each tick of the data service, the server's day is checked and the history fetched. */
@RunWith(RobolectricTestRunner.class)
public class TriggerManagerTest {

    @Test
    public void tickCountsTheServersNewDayAndFetchesTheHistory() throws Exception {
        AccountManager account = AccountManager.getInstance();
        account.values.put("updatetime", System.currentTimeMillis() - 86_400_000L); // last saved yesterday
        account.values.put("days", 3);
        account.counter.added = 200;
        // what the data service uploaded before: charge days (203) and a low-memory report (204)
        String day = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 3 * 86_400_000L);
        upload(203, new JSONObject().put("date", day).put("total", 4).put("over", 1).put("normal", 2).put("full", 1));
        upload(204, new JSONObject().put("date", day).put("ram_left_over", 123456789L));
        BowerbirdCalls uploads = ((Rpc100) StandInServer.start().handler("100")).part(BowerbirdCalls.class);
        Jobs.until(() -> !uploads.batteryDays.isEmpty() && !uploads.lowMemory.isEmpty(), 10);
        Jobs.bridgeReady();

        Host.fireAlarms(Duration.ofHours(1), "com.evtaro.bowerbird.center.ACTION_SAMPLE_ALARM_IA");
        Jobs.until(() -> account.getInt("days", 0) == 4 && account.counter.added == 0, 20);
        Jobs.until(() -> uploaded(4), 10);
        Jobs.until(() -> ram() == 123456789L, 10);
        Jobs.until(() -> ((BatteryDay) BatteryDaysManager.getLastWeek().get(3)).normal == 2, 10);
        BatteryDay fetched = (BatteryDay) BatteryDaysManager.getLastWeek().get(3); // today is 0
        assertEquals(day + " 4 1 1 2", fetched.date + " " + fetched.total + " " + fetched.over + " " + fetched.full
                + " " + fetched.status);
        Jobs.settle();
    }

    /** Sends an upload of the data service's, as BatteryTaskMonitor and CoreService do. */
    private static void upload(int businessId, JSONObject params) throws Exception {
        RequestMessage message = new RequestMessage(businessId);
        message.root.put("params", params);
        RequestSender.RequestSenderHolder.getInstance().send(message, (DownloadCallback) (tag, code, data) -> { });
    }

    private static long ram() {
        Cursor row = ProviderHelper.getInstance().queryAll("RamAccount");
        try {
            return row.moveToFirst() ? row.getLong(row.getColumnIndex("ram")) : 0;
        } finally {
            row.close();
        }
    }

    /** Whether the server got the account with that many days (102). */
    private static boolean uploaded(int days) {
        for (Call call : StandInServer.start().calls("100")) {
            try {
                JSONObject request = call.json();
                if (request.getInt("business_id") == 102 && request.getJSONObject("params").getInt("days") == days) {
                    return true;
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }
}
