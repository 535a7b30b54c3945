package com.evtaro.desktoppet.common_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.anquao.wedoyr.Host;
import com.evtaro.desktoppet.business.skill.SkillActionFactory;
import com.evtaro.desktoppet.business.skill.SkillCenter;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pet's frames play from its SVGs on the timer's ticks: a repeated one starts over, a loaded one is swapped in. */
@RunWith(RobolectricTestRunner.class)
public class DxbViewTest {

    @Test
    public void framesRepeatAndTheNextAnimationIsSwappedIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DxbView view = new DxbView(activity);
        activity.setContentView(view);
        long deadline = System.currentTimeMillis() + 5000;
        while (!SkillCenter.getInstance().isLoadFinished() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // "move" (17) starts at once from its loaded frames and repeats: its 3 frames start over
        view.showItem(17);
        Host.runUntil(() -> view.frameOffset >= 2, Duration.ofSeconds(5));
        assertEquals(3, view.drawables.size());
        assertTrue("move repeats", view.frameOffset >= 2);
        // "jump" (1) loads in the background after "normal" (14), is swapped in, plays once and ends
        view.showItem(14);
        AtomicInteger ended = new AtomicInteger();
        view.playAnimationInfo(SkillActionFactory.create(activity, SkillCenter.getInstance().getAction(1)), ended::incrementAndGet);
        Host.runUntil(() -> ended.get() > 0, Duration.ofSeconds(5));
        assertEquals(8, view.drawables.size());
        assertEquals(1, ended.get());
    }
}
