/*
 * Backs the mission list with positions into Mission.getMissions(), kept only for unclaimed
 * missions and sorted with unfinished ones first. getView builds each row and registers unfinished
 * duration missions with missionHandler for countdown display. The reward flow runs
 * MissionClickListener, Mission.claimReward, ClaimResultCallback, then ClaimResultHandler or
 * CountdownTask. These communicate only through this adapter's package fields: busy, rewardReady,
 * pendingAction, selectedIndex, dialog and failText. missionHandler receives the mission id for
 * countdowns, plus 991 on refresh, 990 when the list empties, 989 after a claim and 988 with a
 * missionID to restart a duration mission.
 */
package com.evtaro.desktoppet.business.mission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anquao.wedoyr.R;
import com.evtaro.desktoppet.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MissionAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater inflater;

	Toast toast;
	/**
	 * Holds array indexes, not task ids; the comparators and getView resolve them through
	 * Mission.getMissions().
	 */
	List missionIds;
	Handler missionHandler;
	
	@Override
	public final int getCount() {
		new StringBuilder(64).append("the count is ").append(missionIds.size());
		return missionIds.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	public Map countdownViews;
	public Map countdownMissions;
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so the views stored
		// in countdownViews are always the ones currently shown.
		convertView = inflater.inflate(R.layout.item_mission, null);
		Mission item = Mission.getMissions()[(Integer) missionIds.get(position)];
		final int missionID = item.getTaskId();

		TextView name = (TextView) convertView.findViewById(R.id.txt_mission_name);
		ProgressBar pg = (ProgressBar) convertView.findViewById(R.id.progress_mission);
		TextView progress = (TextView) convertView.findViewById(R.id.txt_mission_progress);
		TextView worth = (TextView) convertView.findViewById(R.id.txt_mission_worth);
		Button btn = (Button) convertView.findViewById(R.id.btn_mission);
		TextView warnView = (TextView) convertView.findViewById(R.id.txt_mission_warn);
		TextView desc = (TextView) convertView.findViewById(R.id.txt_mission_item_desc);
		
		name.setText(item.getName());
		worth.setText("" + item.getWorth());
		warnView.setText(item.getWarning());
		desc.setText(item.getDescribe());
		
		long totalStep = item.getSteps();
		long step = item.refreshProgress();
		
		// Computed in long before the cast. Example: step 1800000 of total 3600000 gives 50.
		pg.setProgress((int)(100 * (step) / totalStep));

        //时长任务显示剩余时间，其余显示次数.
		boolean suc ;
		// Totals above 1000 are durations, shown as the remaining time, e.g. 3600000 minus
		// 1800000. Smaller totals are counts, shown as step/total.
		if (totalStep > 1000) {
			progress.setText(Utils.formatDuration(totalStep - step));
			suc = false;
		} else {
			progress.setText(step + "/" + totalStep + "次");
			suc = true;
		}
		
		// If mission complete, display receive btn
		if (item.isDone()) {
			progress.setVisibility(View.INVISIBLE);
			btn.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.VISIBLE);
			btn.setVisibility(View.INVISIBLE);
		}
		
		// The row position is passed along so ClaimResultCallback can store it in selectedIndex.
		btn.setOnClickListener(new MissionClickListener(this, item, position));

		
		// Unfinished duration missions are registered by task id, and missionHandler receives the
		// task id as the message code each time the row is built.
		if(!suc && !item.isDone()) {
			countdownViews.put(missionID, convertView);
			countdownMissions.put(missionID, item);

			new StringBuilder(256)
					.append("add a mission to countdown, the missionID is ").append(item.getTaskId());
			new StringBuilder(256)
					.append("now the all count down num is ").append(countdownViews.size());

			Message msg = Message.obtain(missionHandler, missionID);
			missionHandler.sendMessage(msg);
		}
		return convertView;
	}

	/**
	 * Only missions with status below 20 are listed, so claimed rewards never appear.
	 */
	public MissionAdapter(Activity activity, Handler missionHandler) {
		this.activity = activity;
		this.missionHandler = missionHandler;
		inflater = LayoutInflater.from(activity);
		missionIds = new ArrayList();
		for (int i = 0; i < Mission.getMissions().length; i++) {
			if (Mission.getMissions()[i].isActive()) {
				missionIds.add(i);
			}
		}
		Collections.sort(missionIds, new AdapterOrderComparator(this));

		countdownViews = new HashMap();
		countdownMissions = new HashMap();
	}
	
	/**
	 * Any worth of 0 or less uses the failure layout and shows failText. Cancelling the previous
	 * toast keeps rapid results from queueing.
	 */
	final void showRewardToast(int worth) {
		View v = inflater.inflate(R.layout.view_receive_reward_tip, null);
		if (worth > 0) {
			v.findViewById(R.id.toast_receive_award_success).setVisibility(android.view.View.VISIBLE);
			((TextView) v.findViewById(R.id.txt_toast_gold)).setText(String.valueOf(worth));
		} else {
			((TextView) v.findViewById(R.id.receive_gold_fail_text)).setText(failText);
			v.findViewById(R.id.toast_receive_award_fail).setVisibility(android.view.View.VISIBLE);
		}
		
		if (toast != null) {
			toast.cancel();
		}
		toast = new Toast(activity);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.show();
	}
	
	/**
	 * The countdown maps are cleared because notifyDataSetChanged rebuilds the rows, and getView
	 * registers the new views again.
	 */
	final void refreshList() {

		countdownViews.clear();
		countdownMissions.clear();
		Message msg = Message.obtain(missionHandler, 991);
		missionHandler.sendMessage(msg);

		// Once the last mission is claimed, missionHandler gets 990 instead of a redraw.
		if(missionIds.size() != 0){
			Collections.sort(missionIds, new SortOrderComparator(this));
			notifyDataSetChanged();
		} else {
			Message msg1 = Message.obtain(missionHandler, 990);
			missionHandler.sendMessage(msg1);
		}
	}

	// Gold dialog
	Dialog dialog;
	// Position of the clicked mission
	int selectedIndex = -1;

	// 是否可以弹出金币dialog
	boolean rewardReady = false;
	// 0-nothing to do, otherwise need create or cancel dialog
	int pendingAction = 0;
	
	/**
	 * Set by ClaimResultCallback before it posts a failure message.
	 */
	String failText; // For fail toast display
	
	/**
	 * Created with no looper argument, so it runs on the thread that built the adapter.
	 * ClaimResultHandler and CountdownTask both execute there.
	 */
	Handler handler = new ClaimResultHandler(this);
	
	/**
	 * Set by a button press and cleared by ClaimResultHandler, so only one claim runs at a time.
	 */
	boolean busy = false;
	
}
