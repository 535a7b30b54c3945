/*
 * Starts a reward claim when a finished row's button is pressed. It resets the delay state, posts
 * CountdownTask with a one-second delay, shows a loading dialog that only Back can close, and then
 * calls claimReward. The state is reset before claimReward, because claimReward can answer at once
 * with code 1, and that answer must see the fresh state.
 */
package com.evtaro.desktoppet.business.mission;

import android.app.Dialog;
import android.view.View;

import com.anquao.wedoyr.R;

final class MissionClickListener implements View.OnClickListener {
    final MissionAdapter adapter;
    final Mission mission;
    final int position;

    MissionClickListener(MissionAdapter adapter, Mission mission, int position) {
        this.adapter = adapter;
        this.mission = mission;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.busy || !mission.isDone()) {
            return; // Some task is running or mission not achieved, ignore
        }

        adapter.busy = true;
        adapter.rewardReady = false;
        adapter.pendingAction = 0;
        adapter.handler.postDelayed(new CountdownTask(adapter), 1000);

        adapter.dialog = new Dialog(adapter.activity,
                R.style.transparent_dialog);
        View loading = adapter.inflater.inflate(R.layout.view_receive_reward_tip, null);
        loading.findViewById(R.id.toast_receive_award_loading).setVisibility(
                android.view.View.VISIBLE);
        adapter.dialog.setContentView(loading);
        adapter.dialog.setCancelable(false);
        adapter.dialog.setOnKeyListener(new DialogKeyListener(adapter));
        adapter.dialog.show();

        mission.claimReward(new ClaimResultCallback(this));
    }

}
