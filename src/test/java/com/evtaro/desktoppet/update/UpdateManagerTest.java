package com.evtaro.desktoppet.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.ListView;
import android.widget.TextView;
import com.anquao.wedoyr.R;
import com.anquao.wedoyr.server.Rpc4;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.evtaro.desktoppet.Jobs;
import com.evtaro.desktoppet.business.setting.SettingActivity;
import com.evtaro.desktoppet.business.setting.TextPreference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings' update row checks, downloads and hands the package to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void updateRowChecksDownloadsAndInstalls() {
        StandInServer server = StandInServer.start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView state = settings.findViewById(R.id.txt_setting_version_exist);
        check(settings);
        Jobs.until(() -> "版本为最新".equals(state.getText().toString()), 20);

        server.files.put("wedoyr-9.0.apk", "a newer package".getBytes());
        ((Rpc4) server.handler("4")).release("9.0.0.1", "wedoyr-9.0.apk", "新版本");
        check(settings); // a release build refuses a package not signed as it is
        Jobs.until(() -> "更新失败".equals(state.getText().toString()), 20);

        Context sdk = ServiceManager.SingletonHolder.getInstance().runtime.applicationContext;
        sdk.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // a debug build takes it
        check(settings);
        Jobs.until(() -> "新版本".equals(state.getText().toString()), 20);
        // the SDK starts the installer from the first application it was given
        ActivityThread host = ReflectionHelpers.getField(((ContextWrapper) sdk).getBaseContext(), "mMainThread");
        Intent install = ReflectionHelpers.callInstanceMethod(shadowOf(host.getInstrumentation()), "getNextStartedActivity");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath(), install.getData().getPath().matches(".*/bb/\\d+\\.apk"));
    }

    /** Taps the update row, and "continue" when the app asks because it is not on wifi. */
    private static void check(SettingActivity settings) {
        ListView rows = settings.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof TextPreference) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        AlertDialog notOnWifi = ShadowAlertDialog.getLatestAlertDialog();
        if (notOnWifi != null && notOnWifi.isShowing()) {
            notOnWifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }
}
