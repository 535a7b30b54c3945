/*
 * Receives health changes by task id and acts only when a tracked mission's flag flips. Becoming
 * healthy starts the current countdown; becoming unhealthy swaps in an unstarted timer for the
 * steps that remain. Unknown ids and unchanged states are ignored.
 */
package com.evtaro.desktoppet.business.mission;

final class MissionStateListener implements MissionListener {
	MissionStateListener(DailyMissionView view) {
		this.view = view;
	}

	final DailyMissionView view;

	@Override
	public final void onProgress(int taskId, boolean progress) {
		DailyMissionView.MissionTracker tracker = (DailyMissionView.MissionTracker)this.view.missionTrackers.get(taskId);
		if (tracker != null) {
			new StringBuilder().append("the missionID is ").append(taskId).append(" IMissionLitener state change");
			boolean state = progress;
			new StringBuilder().append("the missionID is").append(tracker.mission.getTaskId()).append(" changeHealthyStatus  receive state change, currentHealthy is ").append(tracker.healthy).append("  newHealthy is ").append(state);
			if (tracker.healthy != state) {
				if (!tracker.healthy) {
					tracker.countdown.showAndStart();
					tracker.healthy = true;
				} else {
					tracker.countdown = tracker.countdown.resetRemaining();
					tracker.healthy = false;
				}
			}
		}
	}
}
