package com.evtaro.desktoppet.business.setting;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtaro.desktoppet.base.SingleActivity;
import com.evtaro.desktoppet.business.FloatWindow.FloatWindowService;
import com.evtaro.desktoppet.business.notification.PowerNotifier;
import com.evtaro.desktoppet.common_ui.CustomAlertDialog;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.update.UpdateManager;
import com.anquao.wedoyr.R;

/**
 * Settings: the pet's name, the desktop pet, the pet in apps and the status notification (the
 * preferences FloatSettings reads, applied to it at once), a reset, the update check through
 * UpdateManager, About and Feedback. Switching the desktop pet on without usage access asks for
 * it.
 */
public class SettingActivity extends SingleActivity implements View.OnClickListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

  TextView statusText;
  View noNetworkView;
  boolean checking = false;
  UpdateManager updateManager;
  private SettingFragment settingFragment;
  private OpChangedRestarter opChangedRestarter;
  private Handler handler = new Handler();

  /**
   * The preference list.
   */
  public static final class SettingFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.setting_preferences);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    ((TextView) findViewById(R.id.txt_action_bar_title)).setText(R.string.setting_title);
    findViewById(R.id.img_action_bar_back).setOnClickListener(new SettingBackListener(this));
    statusText = (TextView) findViewById(R.id.txt_setting_update_status);
    noNetworkView = findViewById(R.id.txt_setting_no_network);
    findViewById(R.id.linear_setting_update).setOnClickListener(this);
    findViewById(R.id.txt_setting_about).setOnClickListener(this);
    findViewById(R.id.txt_setting_feedback).setOnClickListener(this);

    settingFragment = new SettingFragment();
    getFragmentManager().beginTransaction()
        .replace(R.id.setting_preference_container, settingFragment).commit();

    updateManager = new UpdateManager();
    updateManager.init(new UpdateStateHandler());
    refreshUpdateStatus();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getFragmentManager().executePendingTransactions();
    refreshSettings();
    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (opChangedRestarter != null) {
      ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(opChangedRestarter);
      opChangedRestarter = null;
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.linear_setting_update) {
      checkUpdate();
    } else if (id == R.id.txt_setting_about) {
      startActivity(new Intent(this, AboutActivity.class));
    } else if (id == R.id.txt_setting_feedback) {
      startActivity(new Intent(this, FeedbackActivity.class));
    }
  }

  /**
   * Applies a changed preference to FloatSettings and what depends on it; a new name goes to the
   * account.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    if ("floatenable".equals(key)) {
      boolean on = prefs.getBoolean(key, true);
      FloatSettings.instance.setFloatEnabled(on);
      if (on) {
        startService(new Intent(this, FloatWindowService.class));
        // Without usage access the pet cannot tell when the home screen is in front.
        if (!hasUsageStatsPermission()) {
          new PopupDialog().show();
        }
      }
    } else if ("showinnotifycenter".equals(key)) {
      boolean on = prefs.getBoolean(key, false);
      FloatSettings.instance.setOngoingNotifyEnabled(on);
      if (on) {
        PowerNotifier.getInstance().refresh();
      } else {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
      }
    } else if ("floatshowinapp".equals(key)) {
      // FloatSettings reads this key when it is built.
      FloatSettings.instance = new FloatSettings(getApplicationContext());
    } else if ("bayminname".equals(key)) {
      String name = prefs.getString(key, null);
      AccountManager accountManager = AccountManager.getInstance();
      if (name != null && accountManager.values != null) {
        accountManager.values.put("nickname", name);
        accountManager.upload();
      }
    }
  }

  /**
   * Starts the update check; without a network it says so instead.
   */
  private void checkUpdate() {
    if (checking) {
      return;
    }
    checking = true;
    NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      handler.post(new NoNetworkRunnable(this));
      return;
    }
    noNetworkView.setVisibility(View.GONE);
    statusText.setVisibility(View.VISIBLE);
    updateManager.checkUpdate();
  }

  final CustomAlertDialog createDialog(String message) {
    CustomAlertDialog dialog = new CustomAlertDialog(this);
    dialog.title = "提示";
    dialog.message = message;
    dialog.okText = "知道了";
    return dialog;
  }

  final boolean hasUsageStatsPermission() {
    AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
    return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
        getPackageName()) == AppOpsManager.MODE_ALLOWED;
  }

  /**
   * The update row shows the installed version again.
   */
  final void refreshUpdateStatus() {
    checking = false;
    noNetworkView.setVisibility(View.GONE);
    statusText.setVisibility(View.VISIBLE);
    statusText.setText("1.1.0.787");
  }

  /**
   * The switches show what FloatSettings holds, and the name item the pet's name.
   */
  final void refreshSettings() {
    CheckBoxPreference floatPreference = (CheckBoxPreference) settingFragment.findPreference("floatenable");
    if (floatPreference == null) {
      return;
    }
    floatPreference.setChecked(FloatSettings.instance.isFloatEnabled());
    ((CheckBoxPreference) settingFragment.findPreference("showinnotifycenter"))
        .setChecked(FloatSettings.instance.isOngoingNotifyEnabled());
    Preference namePreference = settingFragment.findPreference("bayminname");
    namePreference.setTitle(AccountManager.getInstance().getNickname());
  }

  /**
   * Shows the states UpdateManager reports; a new version is offered in an UpgradeDialog.
   */
  private final class UpdateStateHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
      switch (msg.what) {
        case 2:
          statusText.setText("检测中");
          break;
        case 5:
          checking = false;
          statusText.setText("新版本");
          new UpgradeDialog().show();
          break;
        case 6:
          statusText.setText("升级中");
          break;
        case 9:
          statusText.setText("新版本");
          updateManager.installUpdate();
          break;
        case 10:
          checking = false;
          statusText.setText("版本为最新");
          break;
        case 1:
        case 4:
        case 8:
          checking = false;
          statusText.setText("更新失败");
          break;
        case 3:
        case 7:
          refreshUpdateStatus();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Offers the new version: upgrade downloads it, cancel leaves it.
   */
  final class UpgradeDialog extends Dialog {
    final SettingActivity activity = SettingActivity.this;

    UpgradeDialog() {
      super(SettingActivity.this, R.style.no_titile_dialog);
      setContentView(R.layout.dialog_confirm);
      ((TextView) findViewById(R.id.txt_confirm_title)).setText(R.string.upgrade_title);
      ((TextView) findViewById(R.id.txt_confirm_message)).setText(R.string.upgrade_message);
      TextView upgrade = (TextView) findViewById(R.id.btn_confirm_positive);
      upgrade.setText(R.string.upgrade_go);
      upgrade.setOnClickListener(new UpgradeClickListener(this));
      TextView cancel = (TextView) findViewById(R.id.btn_confirm_negative);
      cancel.setText(R.string.dialog_cancel);
      cancel.setOnClickListener(new DismissAndRefreshListener(this));
    }
  }

  /**
   * Asks for usage access: "go" opens the system list with a hint over it and watches for the
   * grant; closing the dialog refreshes the switches.
   */
  final class PopupDialog extends Dialog implements View.OnClickListener {
    final SettingActivity activity = SettingActivity.this;

    PopupDialog() {
      super(SettingActivity.this, R.style.no_titile_dialog);
      setContentView(R.layout.dialog_confirm);
      ((TextView) findViewById(R.id.txt_confirm_title)).setText(R.string.usage_access_title);
      ((TextView) findViewById(R.id.txt_confirm_message)).setText(R.string.usage_access_message);
      TextView go = (TextView) findViewById(R.id.btn_confirm_positive);
      go.setText(R.string.usage_access_go);
      go.setOnClickListener(this);
      TextView cancel = (TextView) findViewById(R.id.btn_confirm_negative);
      cancel.setText(R.string.dialog_cancel);
      cancel.setOnClickListener(new DismissClickListener(this));
      setOnDismissListener(new SettingRefresher(this));
    }

    @Override
    public void onClick(View view) {
      if (opChangedRestarter == null) {
        opChangedRestarter = new OpChangedRestarter(activity);
        ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).startWatchingMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, getPackageName(), opChangedRestarter);
      }
      startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
      dismiss();
      showHint();
    }

    // The hint stays over the system list for 5 s, or until it is tapped.
    private void showHint() {
      WindowManager windowManager = (WindowManager) getApplicationContext()
          .getSystemService(Context.WINDOW_SERVICE);
      View hint = LayoutInflater.from(activity).inflate(R.layout.view_usage_access_hint, null);
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.type = WindowManager.LayoutParams.TYPE_TOAST;
      params.format = PixelFormat.RGBA_8888;
      params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      params.gravity = Gravity.BOTTOM;
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      hint.setOnClickListener(new RemoveViewClickListener(this, windowManager, hint));
      try {
        windowManager.addView(hint, params);
      } catch (RuntimeException e) {
        // The system refused the overlay: the list is shown without the hint.
        return;
      }
      handler.postDelayed(new RemoveViewRunnable(this, windowManager, hint), 5000);
    }
  }
}
