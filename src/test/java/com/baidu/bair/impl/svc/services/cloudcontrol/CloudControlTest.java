package com.baidu.bair.impl.svc.services.cloudcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.Call;
import com.anquao.wedoyr.server.Rpc2;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.cloud.CloudControlResult;
import com.baidu.bair.ext.svc.cloud.CloudRequester;
import com.baidu.bair.ext.svc.cloud.CloudRequester.CloudRequest;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;
import com.baidu.bair.impl.svc.services.ServiceManager;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** svc:cloudcontrol: command ids go out with their stored versions; the server's config comes back parsed. */
@RunWith(RobolectricTestRunner.class)
public class CloudControlTest {

    @Test
    public void queryGetsTheServersNewerConfig() throws Exception {
        Host.idle();
        StandInServer server = StandInServer.start();
        Rpc2 cloud = server.handler("2");
        int version = cloud.put(7001, "bairstatisticsreport_cmdid_7", "0", 1);
        cloud.put(7003, "log_cache_size", "20", 1);
        AppInfo app = new AppInfo("306", "1.1.0.787", "CH", "1");
        app.appKey = "cloud-test";
        LocalChangeManager.getInstance().putLong("CloudControl_cloud-test_7003", 42);

        CloudRequester requester = ServiceManager.SingletonHolder.getInstance().getCloudControlService().createCloudRequester(app);
        AtomicReference<List> got = new AtomicReference<>();
        assertTrue(requester.query(Arrays.asList(new CloudRequest(7001, 0, ""), new CloudRequest(7003, 5, "")), 0, 0,
                results -> {
                    got.set(results);
                    return false;
                }));
        assertTrue(Host.runUntil(() -> got.get() != null, Duration.ofSeconds(20)));

        Map<Integer, CloudControlResult> results = new HashMap<>();
        for (Object result : got.get()) {
            results.put(((CloudControlResult) result).type, (CloudControlResult) result);
        }
        CloudControlResult fresh = results.get(7001);
        assertEquals(1, fresh.result);
        assertEquals(version, fresh.version);
        assertEquals("0", ((CloudControlResult.CloudItem) fresh.entries.get("bairstatisticsreport_cmdid_7")).value);
        assertEquals(0, results.get(7003).result); // asked about version 5: nothing newer than the server's 1

        // the query carried the stored transaction ids; the new one is stored
        List<Call> calls = server.calls("2");
        JSONObject query = calls.get(calls.size() - 1).json();
        assertEquals("1.1.0.787", query.getJSONObject("h").getString("ver"));
        JSONArray asked = query.getJSONArray("l");
        for (int i = 0; i < asked.length(); i++) {
            assertEquals(asked.getJSONObject(i).getInt("t") == 7003 ? "42" : "0", asked.getJSONObject(i).getString("tid"));
        }
        assertEquals(fresh.transactionId, LocalChangeManager.getInstance().getLong("CloudControl_cloud-test_7001", 0));
    }
}
