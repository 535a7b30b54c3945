package com.baidu.bair.ext.bairplugin.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.anquao.wedoyr.Host;
import com.baidu.bair.aidl.IPluginManager;
import com.baidu.bair.impl.bairplugin.manager.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The plugin host as a client drives it through IPluginManager: install, start, stop, uninstall.
 * All "processes" share this JVM, so the plugin process's System.exit is the point where the host
 * stops the job (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerServiceTest {

    private static final String PLUGIN = "com.example.plug";

    @Test
    public void pluginIsInstalledStartedStoppedAndUninstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = writeApk(new File(app.getCacheDir(), "plug.apk"), "1.2.0", PLUGIN + ".Main");
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent(app, PluginManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.idle();
        IPluginManager manager = IPluginManager.Stub.asInterface(bound[0]);

        // install: copied into the plugin dir with its libs, kept in the registry
        assertEquals(0, manager.installPlugin(apk.getPath()));
        Host.idle();
        assertEquals("插件安装成功", ShadowToast.getTextOfLatestToast());
        Application host = PluginManager.getInstance().getApplication();
        File dir = new File(host.getDir("plugin_dir", 0), PLUGIN + "/1.2.0");
        assertTrue(new File(dir, PLUGIN + ".apk").isFile());
        assertTrue(new File(dir, "lib/libplug.so").isFile());
        assertTrue(host.getSharedPreferences("bairplugin.installed", 0).getString("plugin.descriptors", "").length() > 0);
        assertNotNull(PluginManager.getInstance().getEnabledPlugin(PLUGIN));

        // an equal version is refused
        manager.installPlugin(apk.getPath());
        Host.idle();
        assertEquals("插件安装失败，已安装当前或更新版本", ShadowToast.getTextOfLatestToast());

        // start: a plugin slot service starts the plugin's activity
        manager.startPlugin(PLUGIN);
        Host.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PLUGIN + ".Main", started.getComponent().getClassName());

        // a running plugin can't be uninstalled
        manager.uninstallPlugin(PLUGIN);
        Host.idle();
        assertEquals("插件卸载失败，正在运行中", ShadowToast.getTextOfLatestToast());

        // stop: the slot service is told to exit; its exit would end the process (here, the JVM)
        manager.stopPlugin(PLUGIN);
        shadowOf(Looper.getMainLooper()).runOneTask();
        Message exit = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        assertEquals(1001, exit.what);
        assertEquals("ExitHandler", exit.getTarget().getClass().getSimpleName());
        exit.getTarget().removeMessages(1001);
        // the host reports the slot process gone
        ComponentName slot = new ComponentName(host, PluginService1.class);
        for (ServiceConnection connection : new ArrayList<>(shadowOf(host).getBoundServiceConnections())) {
            if (connection.getClass().getSimpleName().equals("PluginServiceConnection")) {
                connection.onServiceDisconnected(slot);
            }
        }

        manager.uninstallPlugin(PLUGIN);
        Host.idle();
        assertEquals("插件卸载成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dir.exists());
        manager.startPlugin(PLUGIN);
        Host.idle();
        assertEquals("插件启动失败，未安装", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A minimal plugin APK: a binary AndroidManifest.xml (package, versionName, one activity) and
     * one native library for this machine's ABI.
     */
    private static File writeApk(File out, String version, String activity) throws IOException {
        String[] s = {"versionCode", "versionName", "name", "android",
                "http://schemas.android.com/apk/res/android", "package", "manifest", "application", "activity",
                PLUGIN, version, activity};
        ByteBuffer x = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        x.putShort((short) 0x3).putShort((short) 8).putInt(0);
        x.putShort((short) 0x1).putShort((short) 28).putInt(0).putInt(s.length).putInt(0).putInt(0)
                .putInt(28 + 4 * s.length).putInt(0);
        int offset = 0;
        for (String t : s) {
            x.putInt(offset);
            offset += 4 + 2 * t.length();
        }
        for (String t : s) {
            x.putShort((short) t.length());
            for (char c : t.toCharArray()) {
                x.putChar(c);
            }
            x.putShort((short) 0);
        }
        while (x.position() % 4 != 0) {
            x.put((byte) 0);
        }
        x.putInt(12, x.position() - 8);
        x.putShort((short) 0x180).putShort((short) 8).putInt(20).putInt(0x0101021b).putInt(0x0101021c)
                .putInt(0x01010003);
        x.putShort((short) 0x100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(3).putInt(4);
        element(x, 6, new int[][] {{4, 0, -1, 0x10, 1}, {4, 1, 10, 3, 10}, {-1, 5, 9, 3, 9}});
        element(x, 7, new int[0][]);
        element(x, 8, new int[][] {{4, 2, 11, 3, 11}});
        for (int name : new int[] {8, 7, 6}) {
            x.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(name);
        }
        x.putShort((short) 0x101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(3).putInt(4);
        x.putInt(4, x.position());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(x.array(), 0, x.position());
            zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/libplug.so"));
            zip.write(new byte[] {0x7f, 'E', 'L', 'F'});
        }
        return out;
    }

    /** A start tag with attributes {namespace, name, raw value, type, data}, in resource id order. */
    private static void element(ByteBuffer x, int name, int[][] attributes) {
        x.putShort((short) 0x102).putShort((short) 16).putInt(36 + 20 * attributes.length).putInt(1).putInt(-1)
                .putInt(-1).putInt(name).putShort((short) 20).putShort((short) 20)
                .putShort((short) attributes.length).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        for (int[] a : attributes) {
            x.putInt(a[0]).putInt(a[1]).putInt(a[2]).putShort((short) 8).put((byte) 0).put((byte) a[3]).putInt(a[4]);
        }
    }
}
