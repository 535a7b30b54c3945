package com.evtaro.desktoppet.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.EditText;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.anquao.wedoyr.server.Call;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.desktoppet.business.FloatWindow.FloatWindowService;
import com.evtaro.desktoppet.common_ui.UsageAccessPrompt;
import com.evtaro.desktoppet.config.AccountManager;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the switches FloatSettings reads, the name, About and Feedback (the update check: UpdateManagerTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SettingTest {

    @Test
    public void theSettingsChangeWhatTheAppReads() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.setting_preference_container);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        CheckBoxPreference floatSwitch = (CheckBoxPreference) fragment.findPreference("floatenable");
        assertEquals(FloatSettings.instance.isFloatEnabled(), floatSwitch.isChecked());
        // without usage access, switching the desktop pet off and on again starts it and asks for access
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        if (floatSwitch.isChecked()) {
            floatSwitch.performClick(screen);
            assertFalse(FloatSettings.instance.isFloatEnabled());
        }
        floatSwitch.performClick(screen);
        assertTrue(FloatSettings.instance.isFloatEnabled());
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(FloatWindowService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // ... and asks for usage access, which "go" opens
        UsageAccessPrompt prompt = (UsageAccessPrompt) ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_confirm_positive).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        fragment.findPreference("showinnotifycenter").performClick(screen);
        assertTrue(FloatSettings.instance.isOngoingNotifyEnabled());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));
        fragment.findPreference("showinnotifycenter").performClick(screen);
        Host.run(Duration.ofMillis(1500)); // three of the notifier's ticks
        assertNull("off stays off", shadowOf(notifications).getNotification(1));
        fragment.findPreference("showinnotifycenter").performClick(screen);
        notifications.cancel(1);
        assertTrue("on again, the ticks redraw it", Host.runUntil(() -> shadowOf(notifications).getNotification(1) != null, Duration.ofSeconds(10)));
        fragment.findPreference("floatshowinapp").performClick(screen);
        assertFalse(new FloatSettings(app).isShowInAppEnabled());

        // a new name goes to the account
        fragment.findPreference("bayminname").performClick(screen);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = nameDialog.findViewById(R.id.edit_preference_bayminname);
        name.setText("小 白");
        assertFalse(nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.setText("大白");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("大白", AccountManager.getInstance().getNickname());

        screen.getPreference(screen.getPreferenceCount() - 2).performClick(screen);
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.getPreference(screen.getPreferenceCount() - 1).performClick(screen);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentAsReport1201() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.qqEdit.setText("12345");
        // the content is still empty: commit stays off
        assertFalse(feedback.commitButton.isEnabled());
        feedback.contentEdit.setText("小白很可爱");
        assertTrue(feedback.commitButton.isEnabled());
        feedback.commitButton.performClick();
        assertTrue(feedback.isFinishing());
        assertEquals(app.getString(R.string.feedback_commit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("FEEDBACK_CONTENT", null));
        assertTrue(Host.runUntil(() -> report(server, "1201") != null, Duration.ofSeconds(10)));
        JSONObject sent = report(server, "1201");
        assertEquals("12345", sent.getString("1"));
        assertEquals("小白很可爱", sent.getString("2"));
    }

    /** The record of the given type the server received, or null. */
    private static JSONObject report(StandInServer server, String type) {
        for (Call call : server.reports) {
            try {
                JSONArray records = call.json().optJSONArray(type);
                if (records != null) {
                    return records.getJSONObject(records.length() - 1);
                }
            } catch (Exception e) {
                // not a JSON record
            }
        }
        return null;
    }
}
