package com.evtaro.desktoppet.schedule;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.evtaro.desktoppet.Jobs;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.common_ui.DxbView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A task result is checked against the DisplayStatus conditions and the match plays on the pet. */
@RunWith(RobolectricTestRunner.class)
public class StatusManagerTest {
    private TimeZone zone;
    private Activity scene;

    @Before
    public void noonWithThePetShown() {
        Jobs.quietPet();
        zone = Jobs.localHour(12); // statuses are checked from 9:00 on
        scene = Robolectric.buildActivity(SceneActivity.class).setup().get();
    }

    @After
    public void restore() {
        Jobs.quietPet();
        TimeZone.setDefault(zone);
    }

    @Test
    public void chargingResultPlaysTheChargeAnimation() throws Exception {
        Jobs.bridgeReady();
        assertNotEquals(R.raw.charge_01, playing());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 60).putExtra("scale", 100).putExtra("status", 2));
        Jobs.request(1);
        Jobs.untilPet(() -> playing() == R.raw.charge_01, 10);
    }

    @Test
    public void resultWithoutValuesIsReadFromTheNewestBatterySample() {
        Jobs.batterySample(System.currentTimeMillis(), 60, 2);
        Bundle result = new Bundle();
        result.putInt("com.evtaro.bowerbird.taskid", 1);
        result.putParcelableArrayList("com.evtaro.bowerbird.bundle.parcelable", new ArrayList<>());
        StatusManager.getInstance().onResult(result);
        Jobs.untilPet(() -> playing() == R.raw.charge_01, 10);
    }

    @Test
    public void statusEndedEarlyKeepsItsFullTimeWhenShownAgain() throws Exception {
        Field field = StatusManager.class.getDeclaredField("priorityHandler");
        field.setAccessible(true);
        StatusManager.PriorityHandler handler = (StatusManager.PriorityHandler) field.get(StatusManager.getInstance());
        AtomicInteger shows = new AtomicInteger();
        DisplayStatus status = new DisplayStatus();
        status.status = "nap";
        status.startTime = 2000;
        status.endTime = 60_000;
        status.callback = request -> shows.incrementAndGet();

        handler.enqueue(status);
        Jobs.until(() -> shows.get() == 1, 10);
        StatusManager.getInstance().finishCurrentStatus(); // a tap within its minimum time
        Jobs.until(() -> handler.currentStatus == null, 10);

        handler.enqueue(status);
        Jobs.until(() -> shows.get() == 2, 10);
        Host.run(Duration.ofSeconds(3));
        assertSame(status, handler.currentStatus);
    }

    /** The first frame of the animation the pet plays. */
    private int playing() {
        try {
            Field frames = DxbView.class.getDeclaredField("frames");
            frames.setAccessible(true);
            List<?> list = (List<?>) frames.get(scene.findViewById(R.id.bay_dxb_view));
            return list == null || list.isEmpty() ? 0 : (Integer) list.get(0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
