package com.evtaro.desktoppet.business.setting;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtaro.desktoppet.base.SingleActivity;
import com.evtaro.desktoppet.business.FloatWindow.FloatWindowService;
import com.evtaro.desktoppet.business.notification.PowerNotifier;
import com.evtaro.desktoppet.business.timer.TimerDispatcher;
import com.evtaro.desktoppet.common_ui.CustomAlertDialog;
import com.evtaro.desktoppet.common_ui.UsageAccessPrompt;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.update.UpdateManager;
import com.anquao.wedoyr.R;

/**
 * Settings (res/xml/setting_preferences.xml): the pet's name, the desktop pet and the status
 * notification, applied to FloatSettings at once, the pet in apps, a reset, the update check
 * (TextPreference), About and Feedback. Switching the desktop pet on without usage access asks for
 * it.
 */
public class SettingActivity extends SingleActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  TextView statusText;
  View noNetworkView;
  boolean checking = false;
  UpdateManager updateManager;
  private SettingFragment settingFragment;
  private OpChangedRestarter opChangedRestarter;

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
    settingFragment = new SettingFragment();
    getFragmentManager().beginTransaction()
        .replace(R.id.setting_preference_container, settingFragment).commit();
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
    }
  }

  /**
   * The desktop pet and the notification switches go to FloatSettings and what depends on them; a
   * new name goes to the account. The pet in apps is read by FloatSettings when it is built.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    if ("floatenable".equals(key)) {
      boolean on = prefs.getBoolean(key, true);
      FloatSettings.instance.setFloatEnabled(on);
      if (on) {
        startService(new Intent(this, FloatWindowService.class));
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
        // No more ticks or status changes redraw it, and on again schedules the ticks anew; the
        // cancel is posted after any redraw that a tick had already posted.
        PowerNotifier notifier = PowerNotifier.getInstance();
        TimerDispatcher.instance.removeListener(notifier);
        StatusManager.getInstance().removeListener(notifier);
        notifier.refreshScheduled = false;
        new Handler(Looper.getMainLooper()).post(() -> ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1));
      }
    } else if ("bayminname".equals(key)) {
      AccountManager accountManager = AccountManager.getInstance();
      accountManager.values.put("nickname", prefs.getString(key, null));
      accountManager.upload();
    }
  }

  final CustomAlertDialog createDialog(String message) {
    CustomAlertDialog dialog = new CustomAlertDialog(this);
    dialog.title = "提示";
    dialog.message = message;
    dialog.okText = "知道了";
    return dialog;
  }

  final boolean hasUsageStatsPermission() {
    return UsageAccessPrompt.granted(this);
  }

  final void refreshUpdateStatus() {
    checking = false;
  }

  /**
   * The switches show what FloatSettings holds, and the name item the pet's name.
   */
  final void refreshSettings() {
    ((CheckBoxPreference) settingFragment.findPreference("floatenable"))
        .setChecked(FloatSettings.instance.isFloatEnabled());
    ((CheckBoxPreference) settingFragment.findPreference("showinnotifycenter"))
        .setChecked(FloatSettings.instance.isOngoingNotifyEnabled());
    settingFragment.findPreference("bayminname").setTitle(AccountManager.getInstance().getNickname());
  }

  final class UpgradeDialog extends Dialog {
    final SettingActivity activity = SettingActivity.this;

    UpgradeDialog() {
      super(SettingActivity.this);
    }
  }

  /**
   * The usage-access prompt of the settings: closing it refreshes the switches.
   */
  final class PopupDialog extends UsageAccessPrompt {
    final SettingActivity activity = SettingActivity.this;

    PopupDialog() {
      super(SettingActivity.this);
      findViewById(R.id.btn_confirm_negative).setOnClickListener(new DismissClickListener(this));
      setOnDismissListener(new SettingRefresher(this));
    }

    @Override
    protected AppOpsManager.OnOpChangedListener newWatcher() {
      return opChangedRestarter != null ? null : (opChangedRestarter = new OpChangedRestarter(activity));
    }

    // The hint stays over the system list for 5 s, or until it is tapped.
    @Override
    protected void onHintShown(WindowManager windowManager, View hint) {
      hint.setOnClickListener(new RemoveViewClickListener(this, windowManager, hint));
      hint.postDelayed(new RemoveViewRunnable(this, windowManager, hint), 5000);
    }
  }
}
