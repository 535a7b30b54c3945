package com.baidu.bair.impl.svc.version.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.Rpc4;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.ext.svc.g.response.Checker;
import com.baidu.bair.ext.svc.g.response.Session;
import com.baidu.bair.ext.svc.g.response.SessionHandler;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app's self-update through svc:versionupdate, answered by the stand-in's update service. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdaterTest {

    private static final Duration WAIT = Duration.ofSeconds(20);

    @Test
    public void newerVersionIsFoundDownloadedAndHandedToTheInstaller() throws Exception {
        StandInServer server = StandInServer.start();
        Rpc4 updates = server.handler("4");
        Context sdk = ServiceManager.SingletonHolder.getInstance().runtime.applicationContext;
        Recorder session = new Recorder();
        Checker checker = updater(session);

        assertTrue(checker.startCheck());
        assertTrue(Host.runUntil(() -> session.result != null, WAIT));
        assertFalse(session.result.valid);

        byte[] apk = "a newer package".getBytes();
        server.files.put("wedoyr-9.0.0.1.apk", apk);
        updates.release("9.0.0.1", "wedoyr-9.0.0.1.apk", "新版本");
        session.result = null;
        assertTrue(checker.startCheck());
        assertTrue(Host.runUntil(() -> session.result != null, WAIT));
        assertTrue(session.result.valid);
        assertEquals("9.0.0.1", session.result.version);
        assertEquals("新版本", session.result.description);
        assertEquals(server.url() + "/files/wedoyr-9.0.0.1.apk", session.result.url);
        assertEquals(apk.length, session.result.size);

        // a debuggable build takes the package without comparing signatures
        File path = new File(sdk.getCacheDir(), "update-" + System.nanoTime() + ".apk");
        sdk.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            assertTrue(checker.startDownload(session.result.url, path.getPath()));
            assertTrue(Host.runUntil(() -> session.done != null, WAIT));
        } finally {
            sdk.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        assertEquals(path.getPath(), session.done);
        assertArrayEquals(apk, Files.readAllBytes(path.toPath()));

        assertTrue(checker.installApk(path.getPath()));
        // the SDK keeps the first application it was given; its activities start through that app's host
        ActivityThread host = ReflectionHelpers.getField(((ContextWrapper) sdk).getBaseContext(), "mMainThread");
        Intent install = ReflectionHelpers.callInstanceMethod(shadowOf(host.getInstrumentation()), "getNextStartedActivity");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(path.getPath(), install.getData().getPath());
    }

    @Test
    public void releaseBuildRefusesAPackageNotSignedLikeItself() throws Exception {
        StandInServer server = StandInServer.start();
        server.files.put("unsigned.apk", "not signed".getBytes());
        Recorder session = new Recorder();
        Checker checker = updater(session);
        File path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unsigned-" + System.nanoTime() + ".apk");

        assertTrue(checker.startDownload(server.url() + "/files/unsigned.apk", path.getPath()));
        assertTrue(Host.runUntil(() -> session.failed, WAIT));
        assertNull(session.done);
    }

    private static Checker updater(Session session) {
        return ((SessionHandler) ServiceManager.SingletonHolder.getInstance().getService("svc:versionupdate"))
                .createUpdater(session);
    }

    /** The app's side of an update: what the updater reported. */
    static final class Recorder implements Session {
        volatile SessionInfo result;
        volatile String done;
        volatile boolean failed;

        @Override public void start() { }
        @Override public void stop() { }
        @Override public void pause() { }
        @Override public void publishResult(SessionInfo info) { result = info; }
        @Override public void resume() { }
        @Override public void updateProgress(long downloaded, long all, long speed) { }
        @Override public void cancel() { }
        @Override public void fail() { failed = true; }
        @Override public void complete(String path) { done = path; }
    }
}
