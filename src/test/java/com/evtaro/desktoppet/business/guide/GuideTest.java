package com.evtaro.desktoppet.business.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import java.util.List;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide: the blurred background, five pages with the images of pages 1-4 from their literal ids, finish. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void fivePagesOverTheBlurredBackgroundThenFinish() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Host.idle();
        GuideFragment guide = (GuideFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_guide);
        // the snapshot went through the RenderScript stand-in into the background
        assertTrue(guide.bgView.getBackground() instanceof BitmapDrawable);
        assertEquals(View.GONE, guide.backgroundView.getVisibility());
        assertEquals(View.VISIBLE, guide.contentsView.getVisibility());
        for (int page = 1; page <= 4; page++) {
            assertEquals(0x7f020077 + page - 1, shadowOf(guide.bayminImage.getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, ((List<View>) guide.pageViews.get(page - 1)).get(0).getVisibility());
            guide.bayminImage.performClick();
            assertEquals(View.GONE, ((List<View>) guide.pageViews.get(page - 1)).get(0).getVisibility());
        }
        assertEquals(View.GONE, guide.bayminImage.getVisibility());
        View finish = activity.findViewById(R.id.img_guide_5);
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        assertTrue(activity.isFinishing());
    }
}
