/*
 * Welcome screen that shows either a first-launch view with an agreement check box or a normal
 * view. It then runs ServiceBridge tasks 1, 2 and 3 in sequence before opening SceneActivity. Each
 * task is requested from onData after the previous one, and a timeout counts as data. A delayed
 * runnable keeps the screen up for at least one second and, if tasks are still running, opens the
 * scene anyway four seconds later. Account query errors route to BayminActivity through the
 * handler instead.
 */
package com.evtaro.desktoppet.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evtaro.bowerbird.message.ProfileMessage;
import com.evtaro.desktoppet.base.BaseActivity;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.data.Callback;
import com.evtaro.desktoppet.data.ServerDataService;
import com.evtaro.desktoppet.schedule.RealtimeCache;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.util.ReportManager;
import com.evtaro.desktoppet.util.ServiceBridge;
import com.evtaro.desktoppet.util.VersionFlags;
import com.evtaro.weddn.mcowo;
import com.anquao.wedoyr.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements Callback, ServiceBridge.TaskListener {

  private ProgressDialog progressDialog;

  private final class WelcomeHandlerCallback implements Handler.Callback {
    @Override
    public final boolean handleMessage(Message msg) {
      // Message 0, sent after a successful profile parse, falls to the default branch and is
      // ignored; 1 and 2 come from business and network errors.
      switch (msg.what) {
      case 1:
        Intent intent1 = new Intent(WelcomeActivity.this, BayminActivity.class);
        startActivity(intent1);
        finish();
        break;
      case 2:
        Intent intent2 = new Intent(WelcomeActivity.this, BayminActivity.class);
        startActivity(intent2);
        finish();
        break;
      default:
        break;
      }
      return false;
    }
  }

  private static boolean started = false;

  private View normalView;
  /*package*/ View firstView;



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_welcome);

    new StringBuilder("the external path is ")
        .append(Environment.getExternalStorageDirectory().getPath().toString());

    normalView = findViewById(R.id.view_welcome_normal);
    firstView = findViewById(R.id.view_welcome_first);
    // register the cache as a status listener only once
    RealtimeCache realtimeCache = RealtimeCache.getInstance();
    // The lock is the class object of the charging value, shared by every block that locks this
    // way. Setting the field true after registering keeps later onCreate calls from adding the
    // cache as a listener again.
    synchronized (realtimeCache.charging.getClass()) {
      if (!realtimeCache.charging) {
        StatusManager.getInstance().addListener(realtimeCache);
        realtimeCache.charging = true;
      }
    }

    // New accounts see the first-launch view and wait for the start button. The version flags are
    // saved with firstTime false and tips off, so later launches skip the tip-enabling block
    // below.
    if (AccountManager.getInstance().isNewAccount()) {
      firstLaunch = true;
      firstView.setVisibility(View.VISIBLE);
      normalView.setVisibility(View.GONE);
      firstView.findViewById(R.id.btn_welcome_start).setOnClickListener(new StartClickListener(this));
      ImageView checkBox = (ImageView) firstView.findViewById(R.id.img_welcome_agreement_check);
      checkBox.setOnClickListener(new AgreementCheckListener(this, checkBox));
      firstView.findViewById(R.id.txt_guide_agreement).setOnClickListener(new AgreementClickListener(this));
      VersionFlags versionFlags = VersionFlags.create(getApplicationContext());
      versionFlags.firstTime = false;
      versionFlags.skinTips = false;
      versionFlags.weatherSkillTips = false;
      versionFlags.save();
    } else {
      normalView.setVisibility(View.VISIBLE);
      firstView.setVisibility(View.GONE);
      VersionFlags s = VersionFlags.create(getApplicationContext());
      // When firstTime is still set, both tip flags are turned on and firstTime is cleared, so
      // this runs only once.
      if (s.firstTime) {
        s.firstTime = false;
        s.skinTips = true;
        s.weatherSkillTips = true;
        s.save();
      }
      ServerDataService.getInstance().queryAccount(AccountManager.getInstance().getCid(), this);
      startTasks();
    }

    // Reports the floating-window and ongoing-notification settings as "1" or "0";
    // FloatSettings.instance is created in MainApp during startup.
    String state = FloatSettings.instance.isFloatEnabled() ? "1" : "0";
    ReportManager.getInstance().report(2001, 1, "1", state);

    state = FloatSettings.instance.isOngoingNotifyEnabled() ? "1" : "0";
    ReportManager.getInstance().report(3001, 1, "1", state);

  }

  boolean firstLaunch = false;

  boolean agreementChecked = true;

  int taskIndex = 0;

  boolean taskFinished = false;

  boolean delayElapsed = false;

  /**
   * Created with the activity on the main thread; onDestroy clears every pending message and
   * runnable on it.
   */
  Handler handler = new Handler(new WelcomeHandlerCallback());

  @Override
  public final void onSuccess(Object userData) {
    new StringBuilder("onSuccess: object=").append(userData);

    if (userData instanceof ProfileMessage) {
      ProfileMessage profileMsg = (ProfileMessage) userData;
      AccountManager.getInstance().parseResponse(profileMsg);
      Message msg = new Message();
      msg.what = 0;
      msg.obj = userData;
      handler.sendMessage(msg);
    }

  }

  @Override
  public final void onBusinessError(int errorCode) {
    Message msg = new Message();
    msg.what = 1;
    msg.arg1 = errorCode;
    handler.sendMessage(msg);
  }

  @Override
  public final void onNetworkError(int errorCode) {
    Message msg = new Message();
    msg.what = 2;
    handler.sendMessage(msg);
  }

  private List taskIds;

  final void startTasks() {
    // The scene opens no sooner than 1000 ms after this call: WelcomeDelayTask sets delayElapsed
    // and either opens the scene or schedules a final 4000 ms fallback.
    handler.postDelayed(new WelcomeDelayTask(this), 1000);

    taskIds = new ArrayList();
    taskIds.add(1);
    taskIds.add(2);
    taskIds.add(3);

    // taskIndex starts at 0, so this requests task 1; onData requests the rest.
    taskHandle = ServiceBridge.getInstance().request((Integer) taskIds.get(taskIndex), this);
  }

  private ServiceBridge.TaskHandle taskHandle;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    handler.removeCallbacksAndMessages(null);
    if (taskHandle != null)
    {
      taskHandle.cancel();
    }
  }

  @Override
  public final void onStart(int taskId) {

  }

  @Override
  public final void onData(List obj, int id) {
    // Each callback advances the index, so after task 1 task 2 is requested, and after task 2 task
    // 3. Task 3 ends the sequence; if the one-second delay has not run yet, WelcomeDelayTask opens
    // the scene when it does.
    taskIndex ++;
    if (id == 3) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      taskFinished = true;
      if (delayElapsed) {
        openSceneActivity();
      }
    } else {
      if (taskIndex < taskIds.size()) {
        taskHandle = ServiceBridge.getInstance().request((Integer) taskIds.get(taskIndex), this);
      }
    }
  }

  @Override
  public final void onTimeout(int id) {
    new StringBuilder("the task is overtime task id is ").append(taskIds.get(taskIndex));
    // A timeout passes null data, so the sequence moves on exactly as on success.
    onData(null, id);
  }

  /**
   * Runs from onData or from WelcomeNextTask; onDestroy drops the pending fallback once the scene
   * has opened.
   */
  final void openSceneActivity() {
    Intent intent = new Intent(WelcomeActivity.this, SceneActivity.class);
    intent.putExtra("isFirst", firstLaunch);
    startActivity(intent);
    finish();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    mcowo.a(newBase, null, 0);
  }

  /**
   * super is not called, so key events, back included, never reach the window or onKeyDown.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    mcowo.a(this, null, 6);
    return false;
  }

}
