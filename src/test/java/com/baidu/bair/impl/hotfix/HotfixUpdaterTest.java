package com.baidu.bair.impl.hotfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.Call;
import com.anquao.wedoyr.server.Rpc4;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The kernel's hotfix updater (started with the SDK) asks svc:moudleupdate every five minutes; a
 * patch the server holds is fetched, checked and moved into BairHotfixPatch.
 */
@RunWith(RobolectricTestRunner.class)
public class HotfixUpdaterTest {

    @Test
    public void newerPatchIsFetchedMovedAndItsVersionKept() throws Exception {
        StandInServer server = StandInServer.start();
        byte[] patch = "patch v7".getBytes();
        server.files.put("hotfix-7.jar", patch);
        int before = moduleChecks(server).size();
        ((Rpc4) server.handler("4")).module(100001, 7, "hotfix-7.jar");

        // the updater's next check (every five minutes) comes when the SDK's clock reaches it
        Looper updater = ((Handler) ReflectionHelpers.getField(HotfixUpdater.getInstance(null).updateHandle, "handler"))
                .getLooper();
        assertTrue(Host.runUntil(() -> !shadowOf(updater).getNextScheduledTaskTime().isZero(), Duration.ofSeconds(20)));
        Duration next = shadowOf(updater).getNextScheduledTaskTime();
        shadowOf(Looper.getMainLooper()).idleFor(next.minusMillis(SystemClock.uptimeMillis() - 1));
        File moved = new File(PatchStorage.getInstance().patchDir, "hotfix-7.jar");
        assertTrue(Host.runUntil(moved::exists, Duration.ofSeconds(20)));
        assertArrayEquals(patch, Files.readAllBytes(moved.toPath()));
        assertEquals(7, LocalChangeManager.getInstance().getInt("BairHotfix_UpdateFileVersion", 0));
        // it asked for the modules newer than version 0
        assertEquals(0, moduleChecks(server).get(before).getInt("s"));
    }

    /** The module update checks the server got ("t":0). */
    private static List<JSONObject> moduleChecks(StandInServer server) {
        List<JSONObject> checks = new ArrayList<>();
        for (Call call : server.calls("4")) {
            try {
                if (call.json().getInt("t") == 0) {
                    checks.add(call.json());
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return checks;
    }
}
