package com.evtaro.desktoppet.business.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.anquao.wedoyr.server.Call;
import com.anquao.wedoyr.server.RpcHandler;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.database.DbSchema;
import com.evtaro.desktoppet.Jobs;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.config.AccountManager;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The daily missions, claimed against the server's clock within the daily gold cap. */
@RunWith(RobolectricTestRunner.class)
public class DailyMissionViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checkInRewardIsClaimedOnTheServersDay() throws Exception {
        Activity missions = openFromThePet();
        int gold = Integer.parseInt(text(missions.findViewById(R.id.txt_gold_sum)));
        // a timed mission counting down shows no warning; one waiting for its resource keeps it
        ListView list = missions.findViewById(R.id.list_mission);
        MissionAdapter adapter = (MissionAdapter) list.getAdapter();
        int healthy = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Mission mission = Mission.getMissions()[(Integer) adapter.missionIds.get(i)];
            if (mission.getSteps() > 1000) {
                View row = adapter.getView(i, null, list);
                Host.idle();
                healthy += mission.isEnabled() ? 1 : 0;
                assertEquals(mission.isEnabled() ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.txt_mission_warn).getVisibility());
            }
        }
        assertTrue(healthy > 0);
        // undone missions first, then done ones, each group by higher task id first
        for (int i = 1; i < adapter.getCount(); i++) {
            Mission before = Mission.getMissions()[(Integer) adapter.missionIds.get(i - 1)];
            Mission after = Mission.getMissions()[(Integer) adapter.missionIds.get(i)];
            assertTrue(before.isDone() == after.isDone() ? before.getTaskId() > after.getTaskId() : after.isDone());
        }
        AccountManager.getInstance().counter.added = 0;
        View toast = claimCheckIn(missions);
        assertEquals(View.VISIBLE, toast.findViewById(R.id.toast_receive_award_success).getVisibility());
        assertEquals("50", text(toast.findViewById(R.id.txt_toast_gold)));
        assertEquals(gold + 50, Integer.parseInt(text(missions.findViewById(R.id.txt_gold_sum))));
        assertEquals(50, AccountManager.getInstance().counter.added);
        // a second claim of the claimed check-in is refused at once and adds nothing
        int[] again = {-1};
        Mission.getMission(0).claimReward(code -> again[0] = code);
        assertEquals(1, again[0]);
        assertEquals(50, AccountManager.getInstance().counter.added);
        boolean askedTheTime = false;
        for (Call call : StandInServer.start().calls("100")) {
            askedTheTime |= call.json().getInt("business_id") == 301;
        }
        assertTrue(askedTheTime);
    }

    @Test
    public void claimPastTheDailyCapOrWithoutNetworkFails() {
        Activity missions = openFromThePet();
        AccountManager.getInstance().counter.added = 980;
        assertEquals(app.getString(R.string.mission_invalid), failText(claimCheckIn(missions)));

        missions = openFromThePet();
        AccountManager.getInstance().counter.added = 0;
        StandInServer server = StandInServer.start();
        RpcHandler business = server.handler("100");
        server.handle("100", call -> {
            throw new IOException("no way through"); // the call fails on its way: no answer comes back
        });
        try {
            assertEquals(app.getString(R.string.mission_net_error), failText(claimCheckIn(missions)));
        } finally {
            server.handle("100", business);
        }
    }

    @Test
    public void emptyMissionTableLeavesNothingToClaim() throws Exception {
        Jobs.set(Mission.class, "missionsLoaded", false);
        BowerDatabase.delete("DisplayTask", null, null);
        try {
            Activity missions = openFromThePet();
            assertEquals(View.VISIBLE, missions.findViewById(R.id.view_mission_all_complete).getVisibility());
        } finally {
            for (String row : DbSchema.DisplayTaskTable.seedSql) {
                BowerDatabase.getDatabase(null, true).execSQL(row);
            }
            Jobs.set(Mission.class, "missionsLoaded", false);
        }
    }

    private Activity openFromThePet() {
        Activity scene = Robolectric.buildActivity(SceneActivity.class).setup().get();
        Mission.getMission(0).resetProgress(); // the day's check-in is open (again)
        scene.findViewById(R.id.btn_bay_mission).performClick();
        return Robolectric.buildActivity(DailyMissionActivity.class, shadowOf(scene).getNextStartedActivity()).setup().get();
    }

    /** Taps 领取 on the day's check-in (mission 0) and returns the toast that answers it. */
    private static View claimCheckIn(Activity missions) {
        ListView list = missions.findViewById(R.id.list_mission);
        Toast before = ShadowToast.getLatestToast();
        int row = ((MissionAdapter) list.getAdapter()).missionIds.indexOf(0);
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_mission).performClick();
        Jobs.until(() -> ShadowToast.getLatestToast() != before, 10);
        return ShadowToast.getLatestToast().getView();
    }

    private static String failText(View toast) {
        return text(toast.findViewById(R.id.receive_gold_fail_text));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
