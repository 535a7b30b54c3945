package com.evtaro.desktoppet.business.FloatWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.business.timer.TimerDispatcher;
import com.evtaro.desktoppet.schedule.StatusManager;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The desktop pet: on the home screen, as the service's API branches detect it, it shows, moves, talks and hides. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    private static final String LAUNCHER = "com.example.launcher";

    /** A home launcher, in front (it was used last) when {@code home}, else another app is. */
    private static void inFront(boolean home) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = LAUNCHER;
        launcher.activityInfo.name = LAUNCHER + ".Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(home ? LAUNCHER : "com.example.browser").setFirstTimeStamp(0)
                        .setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(System.currentTimeMillis()).build());
    }

    /** Starts the overlay as the scene does. */
    private static FloatWindowService startOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        Host.runUntil(() -> SkillCenter.getInstance().isLoadFinished(), Duration.ofSeconds(5));
        FloatSettings.instance.setFloatEnabled(true);
        Intent intent = new Intent(app, FloatWindowService.class).putExtra(FloatWindowService.SERVICE_TYPE, 0);
        app.startService(intent);
        Host.idle();
        return (FloatWindowService) Host.service(new ComponentName(app, FloatWindowService.class), intent);
    }

    private static List<?> windows() {
        Application app = RuntimeEnvironment.getApplication();
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void touch(FloatWindowView pet, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        pet.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void bubble(int type, String text) {
        RuntimeEnvironment.getApplication().startService(bubbleIntent(type, text));
        Host.idle();
    }

    private static Intent bubbleIntent(int type, String text) {
        return new Intent(RuntimeEnvironment.getApplication(), FloatWindowService.class)
                .putExtra(FloatWindowService.SERVICE_TYPE, type).putExtra(FloatWindowService.TEXT_CONTENT, text);
    }

    @Test
    public void aboveApi23ThePetIsTakenAsNotOnTheHomeScreen() {
        inFront(true);
        FloatWindowService service = startOverlay();
        Host.run(Duration.ofSeconds(1));
        assertNull(service.floatView);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void onTheHomeScreenThePetShowsMovesTalksAndHides() {
        int sdk = Build.VERSION.SDK_INT;
        // API 21-23: the foreground app comes from usage stats
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            inFront(true);
            FloatWindowService service = startOverlay();
            assertTrue(Host.runUntil(() -> service.floatView != null, Duration.ofSeconds(5)));
            FloatWindowView pet = service.floatView;
            assertTrue(windows().contains(pet));
            assertEquals(21, StatusManager.getViewState().floatState.get());

            // dragged to the middle, then left alone for 2 s, it walks toward its side (first the
            // messages its timer posted so far run, as a device's looper runs them before a touch;
            // the timer's ticks, which run under its lock, post no step in between)
            synchronized (TimerDispatcher.instance) {
                Host.idle();
                touch(pet, MotionEvent.ACTION_DOWN, 10, 10);
                touch(pet, MotionEvent.ACTION_MOVE, 160, 300);
                touch(pet, MotionEvent.ACTION_UP, 160, 300);
            }
            assertEquals(150, pet.layoutParams.x);
            assertEquals(FloatWindowView.State.IDLE, pet.state);
            assertTrue(Host.runUntil(() -> pet.state == FloatWindowView.State.RESET && pet.layoutParams.x != 150,
                    Duration.ofSeconds(10)));

            // SERVICE_TYPE 2 shows the speech bubble, 2 again replaces it, 4 the weather one, 3 hides it
            bubble(FloatWindowService.GENERAL_MESSAGE, "你好");
            bubble(FloatWindowService.GENERAL_MESSAGE, "再见");
            assertTrue(windows().contains(service.shownView));
            assertEquals("再见", ((TextView) service.shownView.findViewById(R.id.txt_wording_content)).getText().toString());
            bubble(FloatWindowService.WEATHER_MESSAGE, "带伞");
            assertEquals(2, windows().size());
            assertTrue(((TextView) service.shownView.findViewById(R.id.txt_weather_temperature)).getText().toString().endsWith("℃"));
            bubble(FloatWindowService.CLEAN_WORDING_BUBBLE, null);
            assertEquals(1, windows().size());
            // hidden, and another shown before the hide's posted removal has run: only the new one shows
            bubble(FloatWindowService.WEATHER_MESSAGE, "带伞");
            service.onStartCommand(bubbleIntent(FloatWindowService.CLEAN_WORDING_BUBBLE, null), 0, 0);
            service.onStartCommand(bubbleIntent(FloatWindowService.GENERAL_MESSAGE, "再见"), 0, 0);
            Host.idle();
            assertEquals(2, windows().size());
            assertTrue(windows().contains(service.shownView));
            bubble(FloatWindowService.CLEAN_WORDING_BUBBLE, null);
            assertEquals(1, windows().size());

            // a tap plays an action; a double tap opens the scene
            touch(pet, MotionEvent.ACTION_DOWN, 50, 50);
            touch(pet, MotionEvent.ACTION_UP, 50, 50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the tap is confirmed
            assertEquals(FloatWindowView.State.HIDDEN, pet.state);
            touch(pet, MotionEvent.ACTION_DOWN, 50, 50);
            touch(pet, MotionEvent.ACTION_UP, 50, 50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            touch(pet, MotionEvent.ACTION_DOWN, 50, 50);
            Intent scene = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SceneActivity.class.getName(), scene.getComponent().getClassName());

            // another app in front: the pet leaves the screen, keeping its height
            inFront(false);
            assertTrue(Host.runUntil(() -> service.floatView == null, Duration.ofSeconds(5)));
            assertTrue(windows().isEmpty());
            assertEquals(20, StatusManager.getViewState().floatState.get());
            assertEquals(290, FloatWindowView.savedY);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
