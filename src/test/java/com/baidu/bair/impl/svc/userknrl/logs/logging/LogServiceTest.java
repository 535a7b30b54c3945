package com.baidu.bair.impl.svc.userknrl.logs.logging;

import static org.junit.Assert.assertTrue;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.ext.ClientOptions;
import com.baidu.bair.ext.facade.BairFacade;
import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.events.EventListener;
import com.baidu.bair.ext.util.common.file.FileMover;
import com.baidu.bair.impl.svc.services.ServiceManager;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** svc:log: with logging on lines go to the log file; off (as the app runs it) they are cached for crash reports. */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    private final String nonce = UUID.randomUUID().toString();

    @Test
    public void linesAreWrittenOrCachedAndReported() throws Exception {
        StandInServer server = StandInServer.start();
        EventListener log = ServiceManager.SingletonHolder.getInstance().getLogService();
        ClientOptions runtime = ServiceManager.SingletonHolder.getInstance().runtime;
        boolean enabled = runtime.enabled;
        int targets = runtime.logTargets;
        try {
            runtime.enabled = true;
            runtime.logTargets = 1; // the file
            log.onSet("LogServiceTest", "to the file " + nonce);
        } finally {
            runtime.enabled = enabled;
            runtime.logTargets = targets;
        }
        File[] files = new File(FileMover.getDirectory(BairServiceHelper.getContext()), "log").listFiles();
        boolean written = false;
        for (File file : files) {
            written |= new String(Files.readAllBytes(file.toPath())).contains("D/LogServiceTest: to the file " + nonce);
        }
        assertTrue(written);

        log.onDelete("LogServiceTest", "cached " + nonce);
        BairFacade.getInstance().reportError(new IllegalStateException(nonce));
        assertTrue(Host.runUntil(() -> server.crashes.stream()
                .anyMatch(report -> report.optString("CUSTOM_DATA").contains("E/LogServiceTest: cached " + nonce)), Duration.ofSeconds(10)));
    }
}
