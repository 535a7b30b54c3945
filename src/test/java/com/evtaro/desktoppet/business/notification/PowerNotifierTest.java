package com.evtaro.desktoppet.business.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.anquao.wedoyr.R;
import com.evtaro.desktoppet.Jobs;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.business.setting.FloatSettings;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ongoing notification's tiles, coloured past their thresholds, open the scene. */
@RunWith(RobolectricTestRunner.class)
public class PowerNotifierTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void quiet() {
        Jobs.quietPet();
    }

    @Test
    public void tilesFollowTheDataAndOpenTheScene() throws Exception {
        FloatSettings.instance.setOngoingNotifyEnabled(true);
        Robolectric.buildActivity(SceneActivity.class).setup();
        Jobs.bridgeReady();
        View tiles = battery(80);
        assertEquals("电量良好", text(tiles, R.id.txt_notification_power_desc));
        assertEquals(app.getColor(R.color.whiteTextColor), color(tiles, R.id.txt_notification_power_percentage));
        tiles = battery(15);
        assertEquals("电量不足", text(tiles, R.id.txt_notification_power_desc));
        assertEquals(app.getColor(R.color.notification_alert), color(tiles, R.id.txt_notification_power_percentage));

        tiles.findViewById(R.id.linear_power).performClick();
        Intent scene = shadowOf(app).getNextStartedActivity();
        assertEquals(SceneActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals(1, scene.getIntExtra("main_launch_type", 0));
    }

    /** The device's battery is now at this level; the service samples it (task 1). */
    private View battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("status", 3));
        Jobs.request(1);
        Jobs.until(() -> (level + "%").equals(text(tiles(), R.id.txt_notification_power_percentage)), 10);
        return tiles();
    }

    private View tiles() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View tiles, int id) {
        return ((TextView) tiles.findViewById(id)).getText().toString();
    }

    private static int color(View tiles, int id) {
        return ((TextView) tiles.findViewById(id)).getCurrentTextColor();
    }
}
