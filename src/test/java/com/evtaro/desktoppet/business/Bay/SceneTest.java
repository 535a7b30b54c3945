package com.evtaro.desktoppet.business.Bay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.anquao.wedoyr.server.PetAccountCalls;
import com.anquao.wedoyr.server.Rpc100;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.desktoppet.business.DataPresentation.PhoneInfoActivity;
import com.evtaro.desktoppet.business.FloatWindow.FloatWindowService;
import com.evtaro.desktoppet.business.guide.GuideActivity;
import com.evtaro.desktoppet.business.guide.GuideFragment;
import com.evtaro.desktoppet.business.mission.DailyMissionActivity;
import com.evtaro.desktoppet.business.setting.SettingActivity;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.business.skin.SkinActivity;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.schedule.RealtimeCache;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scene: with isFirst the guide, then the pet page with its pet, bars, badge, role panel, bubbles and buttons. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void theGuideFirstThenThePetPage() {
        Application app = RuntimeEnvironment.getApplication();
        Host.runUntil(() -> SkillCenter.getInstance().isLoadFinished(), Duration.ofSeconds(5));
        Intent intent = new Intent(app, SceneActivity.class).putExtra("isFirst", true);
        ActivityController<SceneActivity> controller = Robolectric.buildActivity(SceneActivity.class, intent).setup();
        SceneActivity scene = controller.get();
        Intent overlay = shadowOf(app).getNextStartedService();
        while (!overlay.getComponent().getClassName().equals(FloatWindowService.class.getName())) {
            overlay = shadowOf(app).getNextStartedService();
        }
        assertEquals(0, overlay.getIntExtra(FloatWindowService.SERVICE_TYPE, -1));
        assertTrue(scene.getFragmentManager().findFragmentById(R.id.bay_fragment_container) instanceof GuideFragment);
        // turned, the scene is made again around the guide it restores, and adds no second page
        scene = controller.recreate().get();
        assertEquals(1, scene.getFragmentManager().getFragments().size());

        // Back leaves the guide for the pet page
        assertTrue(scene.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        scene.getFragmentManager().executePendingTransactions();
        BayView bay = (BayView) scene.getFragmentManager().findFragmentById(R.id.bay_fragment_container);
        View page = bay.getView();
        // the bars show what RealtimeCache holds
        RealtimeCache cache = RealtimeCache.getInstance();
        assertEquals(cache.getBatteryPercent(), ((ProgressBar) page.findViewById(R.id.progress_bay_power)).getProgress());
        assertEquals(cache.getMemAvailPercent(), ((ProgressBar) page.findViewById(R.id.progress_bay_memory)).getProgress());
        assertEquals(cache.getStorageAvailPercent(), ((ProgressBar) page.findViewById(R.id.progress_bay_storage)).getProgress());
        // the unclaimed sign-in mission counts as done
        assertEquals(View.VISIBLE, bay.badgeText.getVisibility());
        assertEquals("1", bay.badgeText.getText().toString());

        // the role panel opens from its button; Back closes it first
        page.findViewById(R.id.btn_bay_role).performClick();
        assertEquals(View.VISIBLE, bay.rolePanel.getVisibility());
        assertTrue(scene.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(View.GONE, bay.rolePanel.getVisibility());
        assertFalse(bay.onBack());

        // a tap plays one of the pet's actions from its frames; at its end it speaks or calms down
        DxbViewWithState pet = bay.dxbView;
        pet.performClick();
        assertEquals(DxbViewWithState.State.SPITTTING, pet.state);
        Host.runUntil(() -> pet.views.view.getVisibility() == View.VISIBLE || pet.state != DxbViewWithState.State.SPITTTING,
                Duration.ofSeconds(8));
        assertTrue(pet.views.view.getVisibility() == View.VISIBLE || pet.state == DxbViewWithState.State.NORMAL);

        // a weather status makes the pet wait; a tap then shows the weather bubble
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the click's one-second debounce
        new DxbMessenger(pet, Looper.getMainLooper()).onWeather(22);
        Host.idle();
        assertEquals(DxbViewWithState.State.PROBLEM, pet.state);
        pet.performClick();
        assertEquals(View.VISIBLE, pet.bubbleView.getVisibility());
        assertTrue(((TextView) pet.bubbleView.findViewById(R.id.txt_weather_temperature)).getText().toString().endsWith("℃"));

        // the buttons open the screens nothing else starts
        int[] buttons = {R.id.btn_bay_skin, R.id.btn_bay_mission, R.id.btn_bay_phone, R.id.btn_bay_help, R.id.btn_bay_setting};
        Class<?>[] screens = {SkinActivity.class, DailyMissionActivity.class, PhoneInfoActivity.class, GuideActivity.class,
                SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aKnownAccountSyncsOnEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PetAccountCalls server = ((Rpc100) StandInServer.start().handler("100")).part(PetAccountCalls.class);
        server.accounts.clear();
        AccountManager account = AccountManager.getInstance();
        account.setNickname("阿白");
        assertTrue(Host.runUntil(() -> server.accounts.size() == 1, Duration.ofSeconds(5)));
        // the server's copy is older than the app's: the check on entry fails, the app uploads its own
        server.accounts.values().iterator().next().put("checksum", "stale").put("updatetime", 1L);
        Robolectric.buildActivity(SceneActivity.class, new Intent(app, SceneActivity.class)).setup();
        assertTrue(Host.runUntil(() -> account.getChecksum().equals(
                server.accounts.values().iterator().next().optString("checksum")), Duration.ofSeconds(5)));
        assertEquals("阿白", server.accounts.values().iterator().next().getString("nickname"));
    }
}
