package com.baidu.bair.impl.svc.qualitycache;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.Call;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.ext.svc.download.DownloadClient;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.userknrl.data.report.cache.ReportCache;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quality stats: each RPC's counters go to the dispatcher, are summed in the file cache and reported. */
@RunWith(RobolectricTestRunner.class)
public class QualityStatsTest {

    @Test
    public void rpcCountersAreSummedAndReported() throws Exception {
        StandInServer server = StandInServer.start();
        server.handle("960", call -> call.body);
        DownloadClient client = ServiceManager.SingletonHolder.getInstance().getRpcService().createClient(null);
        List<Integer> states = new CopyOnWriteArrayList<>();
        client.download("961", "1".getBytes(UTF_8), 4094, (id, state, data) -> states.add(state), 5000); // the kernel is up
        assertTrue(Host.runUntil(() -> states.size() == 1, Duration.ofSeconds(10)));
        // by the first request the kernel has attached the report cache; what the report thread does
        // every 10 s: the cache takes the records
        ReportCache.getInstance().prepareQuality();
        client.download("960", "12345".getBytes(UTF_8), 4094, (id, state, data) -> states.add(state), 5000);
        assertTrue(Host.runUntil(() -> states.size() == 2, Duration.ofSeconds(10)));
        client.download("960", "1234567".getBytes(UTF_8), 4094, (id, state, data) -> states.add(state), 5000);
        assertTrue(Host.runUntil(() -> states.size() == 3, Duration.ofSeconds(10)));
        Host.run(Duration.ofMillis(300)); // the counters are flushed right after the reply

        int reports = server.reports.size();
        ReportCache.getInstance().prepareQuality();
        // record id: high bit, stats type 8 (RPC), service 960; key 210: request bytes (10) of async calls (200)
        String record = String.valueOf(0x80000000 | 8 << 16 | 960);
        assertTrue(Host.runUntil(() -> held(server, reports, record) != null, Duration.ofSeconds(10)));
        JSONObject counts = held(server, reports, record).json().getJSONArray(record).getJSONObject(0);
        assertEquals("12", counts.getString("210"));
        assertEquals("12", counts.getString("211")); // reply bytes (11): the server echoed the bodies
    }

    @Test
    public void aRecordGainingAKeyLeavesTheOthersIntact() throws Exception {
        FileCache cache = new FileCache(File.createTempFile("quality", ".cache").getPath() + ".new");
        cache.put(record(2, 10, "5"));
        cache.put(record(1, 10, "7"));
        Dispatcher.Record grown = record(2, 10, "1");
        grown.values.put(11, "4");
        cache.put(grown); // summed with the kept record 2; the file is laid out again for the new key

        HashMap<Integer, Dispatcher.Record> kept = cache.readAll();
        assertEquals("{10=7}", kept.get(1).values.toString());
        assertEquals("{10=6, 11=4}", kept.get(2).values.toString());
    }

    private static Dispatcher.Record record(int start, int key, String value) {
        Dispatcher.Record record = new Dispatcher.Record(start, 2) {
            @Override
            public boolean matches(Dispatcher.Record other) {
                return new SumMerger().merge(this, other);
            }
        };
        record.values.put(key, value);
        return record;
    }

    private static Call held(StandInServer server, int from, String record) {
        List<Call> reports = server.reports.subList(from, server.reports.size());
        for (Call report : reports) {
            if (report.text().startsWith("{\"" + record + "\"")) {
                return report;
            }
        }
        return null;
    }
}
