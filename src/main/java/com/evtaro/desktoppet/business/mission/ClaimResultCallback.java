/*
 * Receives the outcome of Mission.claimReward for one clicked row and passes it to the adapter's
 * ClaimResultHandler as message 1 (success) or 2 (failure). It may run on whatever thread delivers
 * the server reply, so it only writes adapter fields and posts messages; all UI work happens on
 * the handler's thread.
 */
package com.evtaro.desktoppet.business.mission;

import android.os.Message;

import com.anquao.wedoyr.R;

final class ClaimResultCallback implements ResultCallback {
    final MissionClickListener clickListener;

    ClaimResultCallback(MissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onResult(int errorCode) {
        // Records the clicked row before posting, because the handler and CountdownTask read
        // selectedIndex to find and remove the mission.
        clickListener.adapter.selectedIndex = clickListener.position;
        if (errorCode == 0) {
            clickListener.adapter.handler.sendMessage(Message.obtain(
                    clickListener.adapter.handler, 1));
        } else {
            // Code 2 comes from a claim that was rejected and reset, 3 from a network error; 1
            // (not achieved) and 4 (business error) both fall back to the generic fail text.
            if (errorCode == 2) {
                clickListener.adapter.failText = clickListener.adapter.activity.getString(R.string.mission_invalid);

            } else if (errorCode == 3) {
                clickListener.adapter.failText = clickListener.adapter.activity.getString(R.string.mission_net_error);
            } else {
                clickListener.adapter.failText = clickListener.adapter.activity.getString(R.string.fail);

            }
            clickListener.adapter.handler.sendMessage(Message.obtain(clickListener.adapter.handler,
                    2));

            new StringBuilder(256).append(clickListener.adapter.failText)
                    .append(" the thread name is ").append(Thread.currentThread().getName());
        }
    }
}
