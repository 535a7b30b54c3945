package com.baidu.bair.impl.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.ext.facade.BairFacade;
import com.baidu.bair.impl.crash.net.CrashKeyBuilder;
import com.baidu.bair.impl.crash.observer.ProcessObserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Crash reports as BairFacade.init (MainApp) sets them up. The handler ends the process after an
 * uncaught exception; with sending deferred (its own switch) it stops after writing the report.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final CrashHandler engine = BairFacade.getInstance().engine;
    private final Application app = engine.sessionInfo.application;

    @After
    public void sendAgain() {
        engine.deferSending = false;
    }

    @Test
    public void uncaughtExceptionIsCountedAndWritten() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ProcessObserver);
        RuntimeException crash = new IllegalStateException("uncaught in a worker");
        String key = CrashKeyBuilder.getExceptionKey(crash);
        engine.deferSending = true;
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        worker.join(5000);

        File[] reports = reports("JVMUncaughtException-" + key);
        assertEquals(1, reports.length);
        JSONObject report = new JSONObject(read(reports[0]));
        assertEquals("JVMUncaughtException", report.getString("REPORT_TYPE"));
        assertTrue(report.getString("EXCEPTION_STACK_TRACE").contains("uncaught in a worker"));
        assertTrue(report.getString("EXCEPTION_THREAD_DETAILS").contains(worker.getName()));
        assertTrue(read(new File(app.getFilesDir(), "baircrashcounter")).contains(key + "="));
    }

    @Test
    public void reportedErrorsAndAnrsAreWrittenAtMostThreeTimesADay() throws Exception {
        engine.deferSending = true;
        Exception error = new IllegalArgumentException("reported");
        for (int i = 0; i < 4; i++) {
            BairFacade.getInstance().reportError(error);
            Thread.sleep(2); // report files are named by the millisecond
        }
        assertEquals(3, reports("JVMException-" + CrashKeyBuilder.getExceptionKey(error)).length);

        StackTraceElement[] stack = new Throwable().getStackTrace();
        engine.handleAnr(stack);
        File[] anr = reports("ANR-" + CrashKeyBuilder.getStackTraceKey(stack));
        assertEquals(1, anr.length);
        assertEquals("ANR", new JSONObject(read(anr[0])).getString("REPORT_TYPE"));
    }

    @Test
    public void reportsGoToTheServerAndAreDeletedOnceSent() throws Exception {
        StandInServer server = StandInServer.start();
        engine.deferSending = true;
        Exception away = new UnsupportedOperationException("server away");
        BairFacade.getInstance().reportError(away);
        File[] pending = reports("JVMException-" + CrashKeyBuilder.getExceptionKey(away));
        String address = System.getProperty("bair.server");
        System.setProperty("bair.server", "http://127.0.0.1:1");
        try {
            new CrashSender(app).run();
        } finally {
            System.setProperty("bair.server", address);
        }
        assertTrue(pending[0].exists());

        engine.deferSending = false;
        BairFacade.getInstance().reportError(new UnsupportedOperationException("sent"));
        assertTrue(Host.runUntil(() -> !pending[0].exists() && received(server, "sent"), Duration.ofSeconds(20)));
        assertTrue(received(server, "server away"));
    }

    private static boolean received(StandInServer server, String message) {
        for (JSONObject report : server.crashes) {
            if (report.optString("EXCEPTION_STACK_TRACE").contains(message)) {
                return true;
            }
        }
        return false;
    }

    private File[] reports(String prefix) {
        return CrashFileLocator.getCrashDirectory(app).listFiles(
                (dir, name) -> name.startsWith(prefix + "-") && name.endsWith(".baircrash"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
