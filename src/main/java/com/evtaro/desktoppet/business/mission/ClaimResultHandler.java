/*
 * Handles claim results posted by ClaimResultCallback on the adapter's thread. Message 1 means the
 * gold was credited and message 2 means the claim failed. A result can arrive before CountdownTask
 * has marked the one-second loading delay as over. In that case it only records the outcome in
 * pendingAction, and CountdownTask replays it later. Otherwise it dismisses the loading dialog,
 * updates the list and shows the toast.
 */
package com.evtaro.desktoppet.business.mission;

import android.os.Handler;
import android.os.Message;

import com.evtaro.desktoppet.util.ReportManager;

final class ClaimResultHandler extends Handler{
    final MissionAdapter adapter;

    ClaimResultHandler(MissionAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public final void handleMessage(Message msg) {
        // Clearing busy here lets the next button press start a claim, even while a deferred
        // outcome still waits for CountdownTask.
        adapter.busy = false;
        switch (msg.what) {
            case 1:
                // A value of 1 tells CountdownTask to run the success path when the delay ends.
                if (!adapter.rewardReady) {
                    adapter.pendingAction = 1;
                    break;
                }
                if (adapter.dialog != null) {
                    adapter.dialog.dismiss();
                }
                if (adapter.selectedIndex != -1) {
                    Mission item = Mission.getMissions()[(Integer) adapter.missionIds.get(adapter.selectedIndex)];
                    // Message 989 tells missionHandler that a reward was collected.
                    adapter.missionHandler.sendMessage(Message.obtain(adapter.missionHandler, 989));
                    adapter.showRewardToast(item.getWorth());
                    // selectedIndex is an int, so this removes by list position, not by the
                    // mission index stored in the list.
                    adapter.missionIds.remove(adapter.selectedIndex);
                    adapter.refreshList();
                    adapter.selectedIndex = -1;
                    ReportManager.getInstance().report(1101, 1, "1", Integer.toString(item.getTaskId()));
                }
                break;
            case 2:
                if (!adapter.rewardReady) {
                    // A value of -1 tells CountdownTask to run the failure path when the delay
                    // ends.
                    adapter.pendingAction = -1;
                    break;
                }
                if (adapter.dialog != null) {
                    adapter.dialog.dismiss();
                }
                Mission item = Mission.getMissions()[(Integer) adapter.missionIds.get(adapter.selectedIndex)];
                // Steps above 1000 mark a duration mission, the same threshold MissionAdapter
                // uses. Only those missions get message 988 with their task id so missionHandler
                // can restart them.
                if (item.getSteps() > 1000) {
                    Message restart = Message.obtain(adapter.missionHandler, 988);
                    restart.getData().putInt("missionID", item.getTaskId());
                    adapter.missionHandler.sendMessage(restart);
                    adapter.refreshList();
                }
                // A worth of -1 makes showRewardToast use the failure layout with failText.
                adapter.showRewardToast(-1);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
