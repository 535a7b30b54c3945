/*
 * Hosts the pet's main screen in a single fragment container, holding either the first-run guide
 * or BayView. onCreate applies the launch type, then restores whichever fragment survived
 * recreation. Otherwise it adds the guide when the intent has isFirst, or BayView if not. It then
 * starts the float window service, refreshes the ongoing notification, resets or syncs the
 * account, starts mission 0 and requests a location update. Leaving the guide, by the back key or
 * the GuideListener callback, replaces the guide with BayView.
 */
package com.evtaro.desktoppet.business.Bay;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evtaro.bowerbird.message.RequestMessage;
import com.evtaro.desktoppet.base.ActivityStack;
import com.evtaro.desktoppet.base.SingleActivity;
import com.evtaro.desktoppet.business.FloatWindow.FloatWindowService;
import com.evtaro.desktoppet.business.guide.GuideFragment;
import com.evtaro.desktoppet.business.guide.GuideListener;
import com.evtaro.desktoppet.business.mission.Mission;
import com.evtaro.desktoppet.business.notification.PowerNotifier;
import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.data.ServerDataService;
import com.evtaro.desktoppet.util.ReportManager;
import com.evtaro.desktoppet.weather.CityControllers;
import com.anquao.wedoyr.R;

public class SceneActivity extends SingleActivity implements GuideListener{

	GuideFragment guideFragment;// 引导页fragment
	private BayView bayView;
	private FragmentManager fragmentManager;
	private boolean guideShowing = false;     //是否正在显示引导界面

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		super.onNewIntent(intent);
        // A relaunch of the existing instance stores the new intent, so handleLaunchType reads the
        // new extras instead of the first ones.
        setIntent(intent);
        handleLaunchType();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.scene_lay);
		handleLaunchType();
		fragmentManager = this.getFragmentManager();
		// Only a recreated activity looks for a restored fragment; the framework re-adds it, so
		// adding another here would stack a duplicate in the container.
		Fragment restored = savedInstanceState == null ? null
				: fragmentManager.findFragmentById(R.id.bay_fragment_container);
		if (restored instanceof GuideFragment) {
			guideShowing = true;
			guideFragment = (GuideFragment) restored;
			// The activity is a new instance after recreation, so the restored guide is given it
			// as listener again.
			guideFragment.listener = this;
		} else if (restored instanceof BayView) {
			bayView = (BayView) restored;
		} else if (getIntent().getBooleanExtra("isFirst", false)) {
			guideShowing=true;
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			guideFragment = new GuideFragment();
			guideFragment.listener = this;
			fragmentTransaction.add(R.id.bay_fragment_container,
					guideFragment);
			fragmentTransaction.commit();
		} else {
			showBayView();
		}

		Intent intent = new Intent(SceneActivity.this, FloatWindowService.class);
		intent.putExtra("SERVICE_TYPE", 0);
		startService(intent);

		if (FloatSettings.instance.isOngoingNotifyEnabled()) {
			PowerNotifier.getInstance().refresh();
		}

		// A new account only gets its nickname set to null; an existing one sends its checksum in
		// request 101 together with a SyncCallback.
		if (AccountManager.getInstance().isNewAccount()) {
			AccountManager.getInstance().setNickname(null);
		}else{
			// 同步账户数据
			AccountManager accountManager = AccountManager.getInstance();
			ServerDataService dataService = ServerDataService.getInstance();
			String checksum = accountManager.getChecksum();
			AccountManager.SyncCallback callback = accountManager.new SyncCallback(0);
			RequestMessage request = new RequestMessage(101);
			request.put("checksum", checksum);
			// Sent, and its callback kept, as an upload is (a null tag leaves no pending callback).
			dataService.updateAccount(request, callback);
		}
		// Missions are loaded before mission 0 is read; the null check covers a mission that is
		// not found.
		Mission.loadMissions();
		Mission mission = Mission.getMission(0);
		if (mission != null && !mission.isDone()) {
			mission.startProgressThread();
		}

		ReportManager.getInstance().reportLevel(1);
		new CityControllers();
		CityControllers.getCityLocationUpdater(getApplicationContext()).updateLocation();
	}

    /**
     * 处理启动模式
     */
    private void handleLaunchType() {
        int launchType = getIntent().getIntExtra("main_launch_type", 0);
        // Type 1 finishes every other activity tracked by ActivityStack, leaving this one; 0 and
        // unknown values do nothing.
        switch (launchType) {
            case 0: {
                break;
            }
            case 1: {
                //无痕退出：结束其他界面
                ActivityStack.getInstance();
                ActivityStack.finishOthers(this.getClass());
                break;
            }
        }

    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during the guide swaps it for BayView and consumes the key. Otherwise BayView gets
		// the first chance, and only if it declines does default handling run.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(guideShowing) {    //如果是首次启动新手引导界面点击返回就跳转到bayview
					findExisting();
					return true;
			}
			if(bayView.onBack()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void findExisting() {
		showBayView();
		guideShowing = false;
	}

	/**
	 * Removes the guide if present, then adds a new BayView in its own transaction; nothing here
	 * removes an earlier BayView.
	 */
	private void showBayView() {
		if (guideFragment != null) {
			FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
			fragmentTransaction.remove(guideFragment);
			guideFragment = null;
			fragmentTransaction.commit();
		}
		FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
		bayView = new BayView();
		fragmentTransaction.add(R.id.bay_fragment_container, bayView);
		fragmentTransaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
