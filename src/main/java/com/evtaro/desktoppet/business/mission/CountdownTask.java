/*
 * Runs on the adapter's handler one second after a reward button press, posted by
 * MissionClickListener, and marks the loading delay as over. It then replays any outcome
 * ClaimResultHandler deferred during that second, repeating the same failure and success steps.
 * The two classes must be changed together.
 */
package com.evtaro.desktoppet.business.mission;

import android.os.Message;

import com.evtaro.desktoppet.util.ReportManager;

final class CountdownTask implements Runnable {
    final MissionAdapter adapter;

    CountdownTask(MissionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // From here on ClaimResultHandler acts on results directly, so a result arriving later is
        // not lost.
        adapter.rewardReady = true;
        // A pendingAction of -1 means a failure arrived during the delay. A pendingAction of 0
        // means no result yet, and nothing is done here.
        if (adapter.pendingAction < 0) {
            if (adapter.dialog != null) {
                adapter.dialog.dismiss();
            }
            Mission item = Mission.getMissions()[(Integer) adapter.missionIds.get(adapter.selectedIndex)];
            if (item.getSteps() > 1000) {
                Message msg = Message.obtain(adapter.missionHandler, 988);
                msg.getData().putInt("missionID", item.getTaskId());
                adapter.missionHandler.sendMessage(msg);
                adapter.refreshList();
            }
            adapter.showRewardToast(-1);
        }

        // A pendingAction of 1 means a success arrived during the delay. The steps match
        // ClaimResultHandler case 1, including removal by list position.
        if (adapter.pendingAction > 0) {
            if (adapter.dialog != null) {
                adapter.dialog.dismiss();
            }
            if (adapter.selectedIndex != -1) {
                Mission item = Mission.getMissions()[(Integer) adapter.missionIds.get(adapter.selectedIndex)];
                Message msg1 = Message.obtain(adapter.missionHandler, 989);
                adapter.missionHandler.sendMessage(msg1);
                adapter.showRewardToast(item.getWorth());
                adapter.missionIds.remove(adapter.selectedIndex);
                adapter.refreshList();
                adapter.selectedIndex = -1;
                ReportManager.getInstance()
                        .report(1101, 1, "1", Integer.toString(item.getTaskId()));
            }
        }
    }
}
