/*
 * Holds the floating-window switches, loaded once from the default SharedPreferences in the
 * constructor and written back through saveBoolean by each setter. The constructor may force
 * floatEnabled off. When at most two running app processes are listed, it checks the usage-stats
 * app-op; if that is not allowed, it disables floating and persists the change. The constructor
 * also records the screen width from the default display and whether "haslocated" was stored. The
 * switch getters and setters are synchronized on the instance, but saveBoolean and markLocated are
 * not.
 */
package com.evtaro.desktoppet.business.setting;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.List;

public final class FloatSettings {

  // 悬浮窗浮出开关，true表示浮出，false不能浮出
  private boolean floatEnabled;
  // 小白陪护在app中是否显示，default是true，显示小白在宿主应用中陪护
  private boolean showInAppEnabled;
  // 小白陪护在通知栏是否显示
  private boolean ongoingNotifyEnabled;
  public boolean firstStatisticPrompt;
  // 悬浮框界面的总宽度
  public int screenWidth;
  // 是否已定位过
  boolean located;

  // 上下文，用于获取SP对象之用
  private Context context;

  /**
   * Public and never assigned in this class; callers set and read it.
   */
  public static FloatSettings instance;

  public FloatSettings(Context ctx) {
    context = ctx;

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // floatEnable和firstStatisticPrompt需要同步
    floatEnabled = preferences.getBoolean("floatenable", true);

    showInAppEnabled = preferences.getBoolean("floatshowinapp", true);

    ongoingNotifyEnabled =
        preferences.getBoolean("showinnotifycenter", false);

    firstStatisticPrompt =
        preferences.getBoolean("firststatisticprompt", true);
    // firstStatisticPrompt is cleared and gets its stored value back only when usage-stats access
    // is missing. With access granted, or with more than two processes, it ends false even if the
    // stored preference was true.
    boolean restore = firstStatisticPrompt;
    firstStatisticPrompt = false;
    ActivityManager am = (ActivityManager) context.
        getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
    // Example: if getRunningAppProcesses returns 5 entries, the check is skipped and floatEnabled
    // keeps its stored value.
    boolean isNeedCheckGameBox = processes.size() <= 2;
    if (isNeedCheckGameBox) {
      boolean granted = false;
      AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process
          .myUid(), context.getPackageName());
      granted = mode == AppOpsManager.MODE_ALLOWED;
      if (!granted) {
        // Persists "floatenable" as false, so the off state outlives this instance.
        setFloatEnabled(false);
        if (restore) {
          firstStatisticPrompt = true;
        }
      }
    }
    DisplayMetrics metric = new DisplayMetrics();
    WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    window.getDefaultDisplay().getMetrics(metric);
    screenWidth = metric.widthPixels;  // 屏幕宽度（像素）

    located = preferences.getBoolean("haslocated", false);
    new StringBuilder(" the floatEnable is ").append(floatEnabled)
        .append(" the showInAppEnable is ").append(showInAppEnabled)
        .append("  ongoingNotifyEnable is ").append(ongoingNotifyEnabled);
  }

  /**
   * @return 是否启用了悬浮框
   */
  public synchronized boolean isFloatEnabled() {
    return floatEnabled;
  }

  public synchronized void setFloatEnabled(boolean on) {
    floatEnabled = on;
    saveBoolean("floatenable", on);
  }

  public synchronized boolean isShowInAppEnabled() {
    return showInAppEnabled;
  }

  public synchronized boolean isOngoingNotifyEnabled() {
    return ongoingNotifyEnabled;
  }

  public synchronized void setOngoingNotifyEnabled(boolean t) {
    ongoingNotifyEnabled = t;
    saveBoolean("showinnotifycenter", t);
  }

  public final void saveBoolean(String key, boolean value) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public final void markLocated() {
    located = true;
    saveBoolean("haslocated", located);
  }
}
