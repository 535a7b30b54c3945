package com.evtaro.desktoppet.business.Bay;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtaro.desktoppet.base.BaseFragment;
import com.evtaro.desktoppet.business.DataPresentation.PhoneInfoActivity;
import com.evtaro.desktoppet.business.FloatWindow.FloatWindowService;
import com.evtaro.desktoppet.business.guide.GuideActivity;
import com.evtaro.desktoppet.business.mission.DailyMissionActivity;
import com.evtaro.desktoppet.business.mission.Mission;
import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.evtaro.desktoppet.business.setting.SettingActivity;
import com.evtaro.desktoppet.business.skin.SkinActivity;
import com.evtaro.desktoppet.common_ui.UsageAccessPrompt;
import com.evtaro.desktoppet.config.RoleList;
import com.evtaro.desktoppet.schedule.NotifyListener;
import com.evtaro.desktoppet.schedule.RealtimeCache;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.util.Utils;
import com.anquao.wedoyr.R;

import java.util.ArrayList;

/**
 * The in-app pet page: the pet (DxbViewWithState) with its speech and weather bubbles, driven by
 * StatusManager through a DxbMessenger while the page shows; the battery, memory and storage bars
 * from RealtimeCache; the badge of finished missions; the role panel; the usage-access prompt; and
 * the buttons that open the skill shop, missions, phone info, the guide and the settings.
 */
public class BayView extends BaseFragment implements View.OnClickListener,
		WordingView.WordingCallback, NotifyListener, Mission.CompletionListener {

	/**
	 * StatusManager.ViewState.uiState while the page is resumed and paused (both let statuses
	 * show) and once it is stopped.
	 */
	private static final int UI_RESUMED = 3;
	private static final int UI_PAUSED = 4;
	private static final int UI_STOPPED = 5;

	DxbViewWithState dxbView;
	private DxbMessenger messenger;
	TextView badgeText;
	View rolePanel;
	private ProgressBar powerBar;
	private ProgressBar memoryBar;
	private ProgressBar storageBar;
	private View promptView;
	final Handler handler = new Handler(Looper.getMainLooper());
	private AppOpsListener appOpsListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.bay_lay, container, false);
		powerBar = (ProgressBar) rootView.findViewById(R.id.progress_bay_power);
		memoryBar = (ProgressBar) rootView.findViewById(R.id.progress_bay_memory);
		storageBar = (ProgressBar) rootView.findViewById(R.id.progress_bay_storage);
		badgeText = (TextView) rootView.findViewById(R.id.txt_bay_mission_badge);
		promptView = rootView.findViewById(R.id.linear_bay_prompt);
		rootView.findViewById(R.id.txt_bay_prompt).setOnClickListener(this);
		rootView.findViewById(R.id.txt_bay_prompt_close).setOnClickListener(
				new DismissClickListener(this, promptView));

		// The pet and its two bubbles: the plain one, and the weather one whose views sit in a
		// ViewHolder tag.
		dxbView = (DxbViewWithState) rootView.findViewById(R.id.bay_dxb_view);
		dxbView.views = new WordingView(rootView.findViewById(R.id.view_wording), this);
		View weatherBubble = rootView.findViewById(R.id.view_wording_weather);
		DxbViewWithState.ViewHolder holder = dxbView.new ViewHolder((byte) 0);
		holder.contentText = (TextView) weatherBubble.findViewById(R.id.txt_wording_weather_content);
		holder.descText = (TextView) weatherBubble.findViewById(R.id.txt_weather_desc);
		holder.tempText = (TextView) weatherBubble.findViewById(R.id.txt_weather_temperature);
		holder.periodText = (TextView) weatherBubble.findViewById(R.id.txt_today_or_tommorrow);
		weatherBubble.setTag(holder);
		// Wires the weather bubble's close control the same way as the plain bubble's.
		new WordingView(weatherBubble, this);
		dxbView.bubbleView = weatherBubble;
		messenger = new DxbMessenger(dxbView, Looper.getMainLooper());

		rolePanel = rootView.findViewById(R.id.linear_bay_role_panel);
		RoleScrollView roleScroll = (RoleScrollView) rootView.findViewById(R.id.role_scroll);
		roleScroll.setAdapter(new RoleAdapter(getActivity(), RoleList.getInstance().getRoles()));
		roleScroll.setOnSelectListener(new RoleSelectListener(this));

		rootView.findViewById(R.id.btn_bay_skin).setOnClickListener(this);
		rootView.findViewById(R.id.btn_bay_mission).setOnClickListener(this);
		rootView.findViewById(R.id.btn_bay_phone).setOnClickListener(this);
		rootView.findViewById(R.id.btn_bay_role).setOnClickListener(this);
		rootView.findViewById(R.id.btn_bay_help).setOnClickListener(this);
		rootView.findViewById(R.id.btn_bay_setting).setOnClickListener(this);
		return rootView;
	}

	/**
	 * While the page shows, statuses go to the in-app pet (the overlay stores its own record when
	 * it is shown) and the bars and badge follow the data.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatusManager.getViewState().uiState = UI_RESUMED;
		Utils.storeRecord(messenger);
		StatusManager.getInstance().addListener(this);
		Mission.setCompletionListener(this);
		refreshView(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatusManager.getViewState().uiState = UI_PAUSED;
		StatusManager.getInstance().removeListener(this);
		Mission.clearCompletionListener();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		StatusManager.getViewState().uiState = UI_STOPPED;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (appOpsListener != null) {
			((AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE))
					.stopWatchingMode(appOpsListener);
			appOpsListener = null;
		}
	}

	@Override
	public void onClick(View view) {
		Activity activity = getActivity();
		int id = view.getId();
		if (id == R.id.btn_bay_skin) {
			startActivity(new Intent(activity, SkinActivity.class));
		} else if (id == R.id.btn_bay_mission) {
			startActivity(new Intent(activity, DailyMissionActivity.class));
		} else if (id == R.id.btn_bay_phone) {
			startActivity(new Intent(activity, PhoneInfoActivity.class));
		} else if (id == R.id.btn_bay_help) {
			startActivity(new Intent(activity, GuideActivity.class));
		} else if (id == R.id.btn_bay_setting) {
			startActivity(new Intent(activity, SettingActivity.class));
		} else if (id == R.id.btn_bay_role) {
			rolePanel.setVisibility(rolePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.txt_bay_prompt) {
			new Dialog().show();
		}
	}

	/**
	 * Back closes the role panel first; true when it was consumed.
	 */
	public boolean onBack() {
		if (rolePanel != null && rolePanel.getVisibility() == View.VISIBLE) {
			rolePanel.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * A bubble was closed: the pet goes back to its default action.
	 */
	@Override
	public final void onCancel() {
		dxbView.showItem(14);
		dxbView.turnTo(DxbViewWithState.State.NORMAL);
	}

	/**
	 * New battery (task 1 or 9), memory (2) or storage (3) data; RealtimeCache, registered first,
	 * already holds it.
	 */
	@Override
	public final void onNotify(int taskId, ArrayList contentValueArrayList) {
		RealtimeCache cache = RealtimeCache.getInstance();
		if (taskId == 1 || taskId == 9) {
			handler.post(new ProgressUpdater(this, powerBar, cache.getBatteryPercent()));
		} else if (taskId == 2) {
			handler.post(new ProgressUpdater(this, memoryBar, cache.getMemAvailPercent()));
		} else if (taskId == 3) {
			handler.post(new ProgressUpdater(this, storageBar, cache.getStorageAvailPercent()));
		}
	}

	@Override
	public final void onCompletion(int completedCount) {
		handler.post(new BadgeUpdater(this, completedCount));
	}

	/**
	 * The usage-access prompt was closed: it is not shown again.
	 */
	final void hideBayView() {
		FloatSettings.instance.firstStatisticPrompt = false;
		FloatSettings.instance.saveBoolean("firststatisticprompt", false);
		promptView.setVisibility(View.GONE);
	}

	/**
	 * True while the page is attached and usage access is granted, so the scene can follow the
	 * pet to the home screen.
	 */
	final boolean canShowScene() {
		Activity activity = getActivity();
		return activity != null && UsageAccessPrompt.granted(activity);
	}

	/**
	 * Shows the bars, badge and prompt; once usage access is granted the prompt goes and the
	 * desktop pet is switched on.
	 */
	static void refreshView(BayView view) {
		Activity activity = view.getActivity();
		if (activity == null) {
			return;
		}
		RealtimeCache cache = RealtimeCache.getInstance();
		new ProgressUpdater(view, view.powerBar, cache.getBatteryPercent()).run();
		new ProgressUpdater(view, view.memoryBar, cache.getMemAvailPercent()).run();
		new ProgressUpdater(view, view.storageBar, cache.getStorageAvailPercent()).run();
		new BadgeUpdater(view, Mission.countCompleted()).run();
		FloatSettings settings = FloatSettings.instance;
		if (settings.firstStatisticPrompt && view.canShowScene()) {
			view.hideBayView();
			settings.setFloatEnabled(true);
			activity.startService(new Intent(activity, FloatWindowService.class));
		}
		view.promptView.setVisibility(settings.firstStatisticPrompt ? View.VISIBLE : View.GONE);
	}

	/**
	 * The usage-access prompt of the pet page: closing it refreshes the page.
	 */
	final class Dialog extends UsageAccessPrompt {
		final BayView bayView = BayView.this;

		Dialog() {
			super(BayView.this.getActivity());
			findViewById(R.id.btn_confirm_negative).setOnClickListener(new DialogDismissListener(this));
			setOnDismissListener(new RefreshHolder(this));
		}

		@Override
		protected AppOpsManager.OnOpChangedListener newWatcher() {
			return appOpsListener != null ? null : (appOpsListener = new AppOpsListener(bayView));
		}

		// The hint stays over the system list for 5 s, or until it is tapped.
		@Override
		protected void onHintShown(WindowManager windowManager, View hint) {
			hint.setOnClickListener(new RemoveViewClickListener(this, windowManager, hint));
			hint.postDelayed(new RemoveViewRunnable(this, windowManager, hint), 5000);
		}
	}
}
