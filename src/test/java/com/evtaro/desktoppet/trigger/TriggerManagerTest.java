package com.evtaro.desktoppet.trigger;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.Call;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.desktoppet.Jobs;
import com.evtaro.desktoppet.config.AccountManager;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: on each tick of the data service, the server's day is checked and the history fetched. */
@RunWith(RobolectricTestRunner.class)
public class TriggerManagerTest {

    @Test
    public void newServerDayCountsADayAndClearsTheDailyGold() throws Exception {
        AccountManager account = AccountManager.getInstance();
        account.values.put("updatetime", System.currentTimeMillis() - 86_400_000L); // last saved yesterday
        account.values.put("days", 3);
        account.counter.added = 200;
        Jobs.freshBridge();

        Host.fireAlarms(Duration.ofHours(1), "com.evtaro.bowerbird.center.ACTION_SAMPLE_ALARM_IA");
        Jobs.until(() -> account.getInt("days", 0) == 4 && account.counter.added == 0, 20);
        Jobs.until(() -> uploaded(4), 10);
        Jobs.settle();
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
