/*
 * A fragment that lists daily missions and runs a countdown timer for each timed mission. On view
 * creation it shows the completion panel if no mission is active. Otherwise it builds a tracker
 * for each unfinished mission with more than 1000 steps, starts those whose mission is enabled,
 * registers a state listener and binds a list adapter that gets the handler. The trackers map,
 * keyed by task id, is shared with MissionHandler and MissionStateListener, which restart or pause
 * its countdowns and bind item views to them. On view destruction the listener is cleared, the
 * countdowns are cancelled and each tracked mission saves its values.
 */
package com.evtaro.desktoppet.business.mission;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtaro.desktoppet.base.BaseFragment;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.util.Utils;
import com.anquao.wedoyr.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 支持多任务；任务列表显示倒计时进度条。
 */
public class DailyMissionView extends BaseFragment {
	private View notAllCompleteView;
	private View noNetworkView;

	private ListView missionList;
	private View allCompleteView;
	MissionAdapter missionAdapter;
	private TextView goldSumText;
	/**
	 * Maps task id (an autoboxed Integer) to its MissionTracker; it stays null when no mission was
	 * active, which onDestroyView and the handler check.
	 */
	Map missionTrackers;
	private MissionListener missionListener;

	/**
	 * Passed to the adapter; MissionHandler turns its messages into calls back on this fragment.
	 */
	private Handler handler = new MissionHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mission, container, false);
		notAllCompleteView = v.findViewById(R.id.view_mission_not_all_complete);
		noNetworkView = v.findViewById(R.id.view_mission_no_network);
		missionList = (ListView) v.findViewById(R.id.list_mission);
		allCompleteView = v.findViewById(R.id.view_mission_all_complete);
		goldSumText = (TextView)v.findViewById(R.id.txt_gold_sum);
		
		v.findViewById(R.id.img_action_bar_back).setOnClickListener(new BackClickListener(this));
		// Done before branching so the gold total is filled in on the all-complete screen too.
		updateGoldSum();
		int count = 0;
		Mission[] missions = Mission.getMissions();
		for(Mission mission: missions) {
			if (mission.isActive()) count++;
		}
		// With no active mission, no trackers, listener or adapter are created, so missionTrackers
		// and missionAdapter stay null.
		if (count == 0) {
			showAllComplete();
		} else {
			missionTrackers = new HashMap();
			for (Mission mission: Mission.getMissions()) {
				// Only these missions get a countdown, and their steps are used as milliseconds by
				// MissionCountdown.
				if (mission.getSteps() > 1000 && !mission.isDone()) {
					missionTrackers.put(mission.getTaskId(), new MissionTracker(mission));
				}
			}
			// Every tracker is built before any is started; each starts only if its mission was
			// enabled when it was constructed.
			for (Iterator iter = missionTrackers.entrySet().iterator(); iter.hasNext();){
				Entry mission = (Entry) iter.next();
				((MissionTracker) mission.getValue()).startIfHealthy();
			}
			missionListener = new MissionStateListener(this);
			// Set after the map is filled because MissionStateListener looks trackers up in it.
			Mission.setListener(missionListener);
			missionAdapter = new MissionAdapter(getActivity(), handler);
			missionList.setAdapter(missionAdapter);
		}
		return v;
	}

	public final void showAllComplete() {
		notAllCompleteView.setVisibility(View.GONE);
		allCompleteView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the account's "wealthy" integer, 0 if absent; also called when the handler gets
	 * message 989.
	 */
	final void updateGoldSum() {
		int goldSum = AccountManager.getInstance().getInt("wealthy", 0);
		goldSumText.setText(""+goldSum);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared first so MissionStateListener can no longer restart countdowns of a torn-down
		// view.
		Mission.clearListener();
		if (missionTrackers != null) {
			Iterator iter;
			Entry mission;
			for (iter = missionTrackers.entrySet().iterator(); iter.hasNext();) {
				mission = (Entry) iter.next();
				MissionTracker tracker = (MissionTracker)mission.getValue();
				// Every countdown is cancelled before the saving loop below, so no tick adds
				// progress after the values are saved.
				if (tracker.countdown != null)
					tracker.countdown.cancel();
			}
			// The save call sits in the update clause, so it runs after next() has assigned the
			// entry; each tracked mission saves once.
			for (iter = missionTrackers.entrySet().iterator(); iter.hasNext(); ((MissionTracker) mission.getValue()).mission.saveValues()) {
				mission = (Entry) iter.next();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// missionAdapter is null when every mission was complete at creation.
		if (missionAdapter != null && missionAdapter.toast != null)
			missionAdapter.toast.cancel();
	}

	/**
	 * Each tick credits the mission with a full tickInterval of progress; when views are bound it
	 * also shows the remaining time and a percent bar.
	 */
	final class MissionCountdown extends CountDownTimer
	{

		private Mission mission;
		private long tickInterval;
		View itemView;
		TextView progressText;
		TextView warnText;
		ProgressBar progressBar;
		Button actionButton;

		public MissionCountdown(long millisInFuture, Mission paramMission) {
			// Ticks every 10 seconds with no views bound; MissionHandler attaches them later by
			// setting the fields.
			super(millisInFuture, 10000L);
			this.mission = paramMission;
			this.tickInterval = 10000L;
			int remain = (int)(millisInFuture / 1000L);
			new StringBuilder().append("the missionID is ").append(paramMission.getTaskId()).append(" timer onCreate, the remain is ").append(remain).append(" s");
		}
		
		/**
		 * Used by resetRemaining to carry the bound views and interval over to a replacement
		 * timer.
		 */
		private MissionCountdown(long millisInFuture, long countDownInterval, Mission mission, View vi, TextView progressTextView, TextView warnText, ProgressBar progressBar, Button actionButton)
		{
			super(millisInFuture, countDownInterval);
			
			this.itemView = vi;
			this.mission = mission;
			this.progressText = progressTextView;
			this.warnText = warnText;
			this.progressBar = progressBar;
			tickInterval = countDownInterval;
			this.actionButton = actionButton;
		}


		@Override
		public final void onTick(long millisUntilFinished) {
			this.mission.addProgress(this.tickInterval, false);
			String s = "ready";
			if (this.itemView != null) {
				progressText.setText(Utils.formatDuration(millisUntilFinished));
				// Percent elapsed: with 60000 steps and 45000 ms left, (60000-45000)*100/60000 =
				// 25.
				progressBar.setProgress((int) ((mission.getSteps()-millisUntilFinished)*100 /mission.getSteps() ));
			} else {
				s = "not ready";
			}
			int remain = (int)(millisUntilFinished / 1000L);
			new StringBuilder().append("the missionID is ").append(this.mission.getTaskId()).append(" onTick, ths remain is ").append(remain).append(" s").append(" the view is ").append(s);
		}

		@Override
		public final void onFinish() {
			// The last, possibly partial, period is also credited as a whole interval.
			this.mission.addProgress(this.tickInterval, false);
			
			if (itemView != null) {
				progressBar.setProgress(100);
				progressText.setVisibility(View.GONE);
				actionButton.setVisibility(View.VISIBLE);
			    MissionAdapter adapter = missionAdapter;
			    int missionId = mission.getTaskId();
			    // find the list position (j) and mission index (k) of this mission
			    int j = -1;
			    int k = -1;
			    // missionIds holds indices into Mission.getMissions(), so task ids are compared
			    // through that array.
			    for (int i = 0; i < adapter.missionIds.size(); i++) {
			    	int m = ((Integer)adapter.missionIds.get(i)).intValue();
			    	if (Mission.getMissions()[m].getTaskId() == missionId) {
			    		j = i;
			    		k = m;
			    		break;
			    	}
			    }
			    // If the mission is not in the list, k stays -1 and the order is left unchanged.
			    if (k != -1) {
			    	// move it behind the finished missions with a lower task id
			    	adapter.missionIds.remove(j);
			    	int l = 0;
			    	// Stops at the first entry that is unfinished or has a task id that is not
			    	// lower; e.g. [done 1000, done 1001, pending 1005] for task 1002 gives l = 2.
			    	while (l < adapter.missionIds.size()) {
			    		if ((Mission.getMissions()[((Integer)adapter.missionIds.get(l)).intValue()].isDone()) && (Mission.getMissions()[((Integer)adapter.missionIds.get(l)).intValue()].getTaskId() < missionId)) {
			    			l++;
			    			continue;
			    		}
			    		break;
			    	}
			    	adapter.missionIds.add(l, Integer.valueOf(k));
			    	adapter.notifyDataSetChanged();
			    }
			}
			new StringBuilder().append("the missionID is ").append(this.mission.getTaskId()).append(" onFish when the tick is over, the mission's finish state is ").append(this.mission.isDone());
		}


		/**
		 * Cancels this timer and returns an unstarted one for the steps still left after
		 * refreshProgress; callers must replace their reference and start it themselves.
		 */
		public final MissionCountdown resetRemaining()
		{
			cancel();
			long remaining = this.mission.getSteps() - this.mission.refreshProgress();
			MissionCountdown newCountdown = new MissionCountdown(remaining, this.tickInterval, this.mission, this.itemView, this.progressText, this.warnText, this.progressBar, this.actionButton);
			return newCountdown;
		}

		public final void showAndStart() {
			// warnText exists only once MissionHandler has bound the item views.
			if (itemView != null) {
				warnText.setVisibility(View.INVISIBLE);
			}
			start();
		}
	}

	/**
	 * Pairs a mission with its countdown and the last known health flag, which decides whether the
	 * countdown runs.
	 */
	final class MissionTracker {
		public Mission mission;
		public boolean healthy;
		public MissionCountdown countdown;

		public MissionTracker(Mission mission) {
			this.mission = mission;
			// A snapshot of isEnabled; MissionStateListener keeps it up to date afterwards.
			this.healthy = mission.isEnabled();
			// The timer covers only what is left, e.g. 600000 steps with 240000 progress gives a
			// 360000 ms countdown.
			long remaining = mission.getSteps() - mission.refreshProgress();
			this.countdown = new MissionCountdown(remaining, mission);
		}

		public final void startIfHealthy() {
			if (this.healthy) {
				this.countdown.showAndStart();
				new StringBuilder().append("missonID is").append(this.mission.getTaskId()).append(" the mission is healthy, start countdown");
			} else {
				new StringBuilder().append("missionID is").append(this.mission.getTaskId()).append(" the mission is unhealthy, no countdown");
			}
		}
	}
}
