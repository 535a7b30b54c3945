package com.evtaro.desktoppet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import com.anquao.wedoyr.R;
import com.evtaro.desktoppet.business.notification.PowerNotifier;
import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.business.timer.TimerDispatcher;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.database.ProviderHelper;
import com.evtaro.desktoppet.schedule.ScreenStateManager;
import com.evtaro.desktoppet.util.ServiceBridge;
import com.evtaro.desktoppet.weather.LocationHelper;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

/** The program starts from its manifest: MainApp's setup behind the signature check, then the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    @Test
    public void startsFromTheManifestAtTheWelcomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApp);
        // this build is not signed with the maker's key: the check ends the process (recorded by the host)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent welcome = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launch, 0)) {
            if (info.activityInfo.name.equals(WelcomeActivity.class.getName())) {
                welcome = new Intent(launch).setClassName(app, info.activityInfo.name);
            }
        }
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // its layout: the agreement view with its start button for a new account, else the normal one
        boolean isNew = AccountManager.getInstance().isNewAccount();
        assertEquals(isNew ? View.VISIBLE : View.GONE, activity.findViewById(R.id.view_welcome_first).getVisibility());
        assertEquals(isNew ? View.GONE : View.VISIBLE, activity.findViewById(R.id.view_welcome_normal).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_welcome_start) instanceof Button);
    }

    @Test
    public void setsUpTheAppInItsOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager account = AccountManager.getInstance();
        // the provider has its context before the account is read from the DeviceUser row
        assertSame(app.getBaseContext(), account.context);
        Cursor row = ProviderHelper.getInstance().queryAll("DeviceUser");
        assertTrue(row.moveToFirst());
        assertEquals(row.getString(row.getColumnIndex("cid")), account.values.getAsString("cid"));
        assertEquals(row.getInt(row.getColumnIndex("personality")), account.roleSkill.roleId);
        row.close();
        assertNotNull(account.counter);
        // the account is loaded before its personality's skills
        long deadline = System.currentTimeMillis() + 5000;
        while (!SkillCenter.getInstance().isLoadFinished() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertFalse(SkillCenter.getInstance().actions.isEmpty());
        assertNotNull(FloatSettings.instance);
        assertNotNull(PowerNotifier.getInstance());
        assertNotNull(TimerDispatcher.instance);
        assertNotNull(ServiceBridge.getInstance());
        ShadowApplication shadowApp = shadowOf(app);
        boolean screenReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowApp.getRegisteredReceivers()) {
            screenReceiver |= wrapper.broadcastReceiver == ScreenStateManager.getInstance().screenReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_USER_PRESENT);
        }
        assertTrue(screenReceiver);
        assertSame(app.getBaseContext(), LocationHelper.context);
        assertNotNull(LocationHelper.client);
    }

    @Test
    public void aSecondaryProcessSkipsTheSetup() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":remote", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(remote));
        LocationHelper.client = null;
        app.onCreate();
        assertNull(LocationHelper.client);
    }
}
