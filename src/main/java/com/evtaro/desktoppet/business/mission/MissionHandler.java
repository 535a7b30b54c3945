/*
 * Runs the fragment's UI messages, choosing the action by the message's what value. Gold and
 * completion messages call straight into DailyMissionView; 988 restarts a mission's countdown,
 * creating a tracker if none exists. Any other value is treated as a task id whose list item view
 * is then bound to that mission's countdown fields.
 */
package com.evtaro.desktoppet.business.mission;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anquao.wedoyr.R;

final class MissionHandler extends Handler {
	final DailyMissionView view;

	MissionHandler(DailyMissionView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		int missionID;
		switch (msg.what) {
			case 989: // gold sum changed
				view.updateGoldSum();
				break;
			case 990: // all missions complete
				view.showAllComplete();
				break;
					
			// 991 is accepted and ignored so it does not fall to the default branch, which would
			// treat it as a task id.
			case 991:
					  break;
				case 988: // restart a mission's countdown
					// For 988 the mission id comes from the bundle key "missionID", not from what.
					missionID = msg.getData().getInt("missionID");
					new StringBuilder().append("the missionID is ").append(missionID).append(" restart timer ");
					// get autoboxes the int, matching the Integer keys DailyMissionView stores.
					DailyMissionView.MissionTracker tracker = (DailyMissionView.MissionTracker)view.missionTrackers.get(missionID);
					if (tracker != null) {
						// The replacement timer covers the remaining steps and starts only while
						// the mission is enabled; the tracker's healthy flag is left as it was.
						tracker.countdown = tracker.countdown.resetRemaining();
						if (tracker.mission.isEnabled())
							tracker.countdown.start();
					} else {
						// With no tracker, the mission is found by task id, with the last match
						// winning, and tracked with a countdown that has no views bound.
						Mission mission = null;
						Mission[] missions = Mission.getMissions();
						for (Mission m : missions) {
							if (missionID == m.getTaskId()) {
								mission = m;
							}
						}
						if (mission != null) {
							tracker = view.new MissionTracker(mission);
							view.missionTrackers.put(mission.getTaskId(), tracker);
							tracker.startIfHealthy();
							new StringBuilder().append("the missionID is ").append(missionID).append(" the task is finished, receive award failed, so restart it without view");
						}
					}
					break;
				default:
					// any other message carries a mission id whose item view is bound
					if (view.missionTrackers != null) {
						missionID = msg.what;
						view.missionAdapter.countdownMissions.get(missionID);
						View itemView = (View)view.missionAdapter.countdownViews.get(missionID);
						DailyMissionView.MissionTracker countdown = (DailyMissionView.MissionTracker)view.missionTrackers.get(missionID);
						if (countdown != null) {
							if (countdown.countdown != null) {
								DailyMissionView.MissionCountdown missionCountdown = countdown.countdown;
								// Without an item view for this id, the countdown keeps whatever
								// views it had before, or none.
								if (itemView != null) {
									missionCountdown.itemView = itemView;
									missionCountdown.progressText = (TextView)itemView.findViewById(R.id.txt_mission_progress);
									missionCountdown.warnText = (TextView)itemView.findViewById(R.id.txt_mission_warn);
									missionCountdown.progressBar = (ProgressBar)itemView.findViewById(R.id.progress_mission);
									missionCountdown.actionButton = (Button)itemView.findViewById(R.id.btn_mission);
									// A running countdown hides the warning, as showAndStart does.
									if (countdown.healthy) {
										missionCountdown.warnText.setVisibility(View.INVISIBLE);
									}
								}
							}
							new StringBuilder().append("the missionID is ").append(missionID).append(" set view now ");
						}
					}
					break;
		}
	}
}
