package com.baidu.bair.impl.svc.services.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.ext.svc.storage.StorageListener;
import com.baidu.bair.ext.svc.storage.StorageManager;
import com.baidu.bair.impl.svc.knrlspace.KernelServiceFramework;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.util.FileHashUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Downloads through the app's StorageManager (svc:updownload): the request bus carries them to the
 * kernel's task engine, which fetches the files the stand-in server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class BpcTaskProxyTest {

    private static final Duration WAIT = Duration.ofSeconds(20);

    private final StandInServer server = StandInServer.start();
    private final StorageManager storage = ServiceManager.SingletonHolder.getInstance().getUpDownloadService();
    private final Context kernel = KernelServiceFramework.InstanceHolder.getInstance().runtime.applicationContext;

    @Test
    public void fileIsDownloadedRecordedAndReusedByUrl() throws Exception {
        byte[] data = serve("big.bin", 300_000);
        File path = file("big");
        Recorder first = new Recorder();
        String tag = storage.download(server.url() + "/files/big.bin", path.getPath(), new StorageConfig(), first);

        assertTrue(Host.runUntil(() -> first.success != null, WAIT));
        assertEquals(tag, first.success.tag);
        assertEquals(data.length, first.success.total);
        assertEquals(data.length, first.success.downloaded);
        assertArrayEquals(data, Files.readAllBytes(path.toPath()));
        assertEquals(FileHashUtil.bytesMd5(data), first.success.md5);
        assertEquals(5, recordStatus(tag));

        // the finished record stands in for the server when the same url is asked for again
        server.files.remove("big.bin");
        File copy = file("copy");
        Recorder second = new Recorder();
        storage.download(server.url() + "/files/big.bin", copy.getPath(), new StorageConfig(), second);
        assertTrue(Host.runUntil(() -> second.success != null, WAIT));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        // a taken path is kept: without overwrite the copy goes beside it, and the entry says where
        Recorder third = new Recorder();
        storage.download(server.url() + "/files/big.bin", copy.getPath(), new StorageConfig(), third);
        assertTrue(Host.runUntil(() -> third.success != null, WAIT));
        assertFalse(copy.getPath().equals(third.success.path));
        assertArrayEquals(data, Files.readAllBytes(new File(third.success.path).toPath()));
    }

    @Test
    public void delayedTaskStartsAfterItsDelayOrIsCancelledByItsTag() throws Exception {
        serve("late.bin", 1000);
        StorageConfig soon = new StorageConfig();
        soon.delayTime = 1000;
        StorageConfig later = new StorageConfig();
        later.delayTime = 60_000;
        Recorder started = new Recorder();
        Recorder cancelled = new Recorder();
        storage.download(server.url() + "/files/late.bin", file("soon").getPath(), soon, started);
        String tag = storage.download(server.url() + "/files/late.bin", file("later").getPath(), later, cancelled);

        assertTrue(storage.cancelTask(tag));
        assertTrue(Host.runUntil(() -> cancelled.cancel != null, WAIT));
        assertTrue(Host.runUntil(() -> started.success != null, WAIT));
        assertFalse(new File(cancelled.cancel.path).exists());
    }

    @Test
    public void offlineTaskFailsAtOnceUnlessItWaitsForANetwork() throws Exception {
        byte[] data = serve("offline.bin", 1000);
        ConnectivityManager connectivity = (ConnectivityManager) kernel.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        Recorder waiting = new Recorder();
        try {
            Host.idle();
            kernel.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Recorder failed = new Recorder();
            StorageConfig patient = new StorageConfig();
            patient.waitForNetwork = true;
            String tag = storage.download(server.url() + "/files/offline.bin", file("failed").getPath(),
                    new StorageConfig(), failed);
            storage.download(server.url() + "/files/offline.bin", file("waiting").getPath(), patient, waiting);

            assertTrue(Host.runUntil(() -> failed.failure != null, WAIT));
            assertEquals(-1, recordStatus(tag));
            Host.run(Duration.ofMillis(500));
            assertTrue(waiting.success == null && waiting.failure == null);
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
            kernel.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        assertTrue(Host.runUntil(() -> waiting.success != null, WAIT));
        assertArrayEquals(data, Files.readAllBytes(new File(waiting.success.path).toPath()));
    }

    private byte[] serve(String name, int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        server.files.put(name, data);
        return data;
    }

    private File file(String name) {
        return new File(kernel.getFilesDir(), name + "-" + System.nanoTime() + ".bin");
    }

    /** The status the task engine keeps for a task in bairdownload.db; -1 when it keeps none. */
    private int recordStatus(String tag) {
        String table = "downloadrecord" + Math.abs(kernel.getPackageName().hashCode());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(kernel.getDatabasePath("bairdownload.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("select status from " + table + " where tag=?", new String[] {tag})) {
            return row.moveToFirst() ? row.getInt(0) : -1;
        } finally {
            db.close();
        }
    }

    /** What one task reported to its listener. */
    static final class Recorder implements StorageListener {
        volatile StorageEntry success;
        volatile StorageEntry failure;
        volatile StorageEntry cancel;

        @Override public void onStart(StorageEntry entry) { }
        @Override public void onProgress(StorageEntry entry) { }
        @Override public void onSuccess(StorageEntry entry) { success = entry; }
        @Override public void onFailure(StorageEntry entry) { failure = entry; }
        @Override public void onCancel(StorageEntry entry) { cancel = entry; }
        @Override public void onRemoved(StorageEntry entry) { }
    }
}
