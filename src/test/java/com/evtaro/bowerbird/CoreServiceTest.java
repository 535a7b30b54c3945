package com.evtaro.bowerbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.BowerbirdCalls;
import com.anquao.wedoyr.server.Rpc100;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.bowerbird.center.Center;
import com.evtaro.bowerbird.cloudcontrol.ConfigManager;
import com.evtaro.bowerbird.database.BowerDatabase;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    /** Started and bound, the service answers a registering client (9), then an instant task request with its rows (4). */
    @Test
    public void instantTaskRequestReachesTheClient() {
        ServiceClient client = new ServiceClient();
        // not due on the periodic path: an instant request must run it all the same, and store nothing
        ConfigManager.updateTaskLastExecTime(4, System.currentTimeMillis());
        int stored = client.rows("DeviceBase", null);

        client.start(new Intent().putExtra(ServiceClient.MSG, 3).putExtra(ServiceClient.TASKID, 4)
                .putExtra(ServiceClient.SESSIONID, 42L));
        Bundle reply = client.await(4, 1).getData();

        assertEquals(4, reply.getInt(ServiceClient.TASKID));
        assertEquals(42L, reply.getLong(ServiceClient.SESSIONID));
        ContentValues row = (ContentValues) reply.getParcelableArrayList(ServiceClient.ROWS).get(0);
        assertEquals(Build.MODEL, row.getAsString("model"));
        assertEquals(stored, client.rows("DeviceBase", null));
    }

    /** On low memory (TRIM_MEMORY_COMPLETE) while a round runs, the service reports the day's free memory (204); idle, it does not. */
    @Test
    public void lowMemoryIsReportedWhileARoundRuns() throws Exception {
        ServiceClient client = new ServiceClient();
        CoreService service = (CoreService) Host.service(new ComponentName(client.app, CoreService.class), null);
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        // only the battery task is due: it holds the round while the main looper does not deliver the battery state
        ContentValues due = new ContentValues();
        due.put("lastExectime", System.currentTimeMillis());
        BowerDatabase.update("TaskConfig", due, "taskid<>?", new String[] {"1"});
        due.put("lastExectime", 0);
        BowerDatabase.update("TaskConfig", due, "taskid=?", new String[] {"1"});
        Center center = Center.getInstance(null);
        center.dispatchIntent(new Intent().putExtra("com.evtaro.bowerbird.center.msg", 2), null);
        for (long end = System.currentTimeMillis() + 5000; center.state != Center.State.CommonRunning && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);

        BowerbirdCalls server = ((Rpc100) StandInServer.start().handler("100")).part(BowerbirdCalls.class);
        assertTrue(Host.runUntil(() -> !server.lowMemory.isEmpty(), Duration.ofSeconds(20)));
        Host.run(Duration.ofMillis(500));
        List<JSONObject> reports = server.lowMemory.values().iterator().next();
        assertEquals(1, reports.size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), reports.get(0).getString("date"));
        assertTrue(reports.get(0).has("ram_left_over"));
    }
}
