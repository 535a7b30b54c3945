package com.baidu.bair.impl.svc.userknrl.report.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.Call;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.ext.svc.record.JsonRecord;
import com.baidu.bair.ext.svc.record.RecordSink;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;
import com.baidu.bair.impl.svc.services.ServiceManager;
import java.time.Duration;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** svc:datareport: records pass the statistics switches and reach the server, cached by the kernel or sent at once. */
@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

    private final String nonce = UUID.randomUUID().toString();

    @Test
    public void recordsPassTheSwitchesAndReachTheServer() throws Exception {
        Host.idle();
        StandInServer server = StandInServer.start();
        RecordSink sink = ServiceManager.SingletonHolder.getInstance().getDataReportService().createSink(null);
        assertTrue(Host.runUntil(() -> ((Reporter) sink).filter != null, Duration.ofSeconds(5)));
        LocalChangeManager.getInstance().putString("bairstatisticsreport_cmdid_7702", "0");
        Host.idle();

        sink.submitTyped(record(7702), 2); // switched off
        sink.submitTyped(record(7701), 2);
        Thread sync = new Thread(() -> sink.submit(record(7703)));
        sync.start();
        sync.join();

        assertTrue(Host.runUntil(() -> held(server, 7701) != null && held(server, 7703) != null, Duration.ofSeconds(10)));
        assertEquals(null, held(server, 7702));
        // the kernel's cache sends a header without a time, the direct upload one with it
        assertEquals("report_useless_data", held(server, 7701).header.getString("23"));
        assertFalse(held(server, 7703).header.getString("23").equals("report_useless_data"));
        assertEquals("306", held(server, 7701).header.getString("13"));
    }

    private JsonRecord record(int type) {
        JsonRecord record = new JsonRecord(type);
        record.put("1", nonce);
        return record;
    }

    private Call held(StandInServer server, int type) {
        for (Call report : server.reports) {
            if (report.text().contains(nonce) && report.text().startsWith("{\"" + type + "\"")) {
                return report;
            }
        }
        return null;
    }
}
