/*
 * App-op change listener. On any op change, if SettingActivity's hasUsageStatsPermission returns
 * true, it relaunches SettingActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above
 * an existing instance. Changes that leave the check false do nothing.
 */
package com.evtaro.desktoppet.business.setting;

import android.app.AppOpsManager;
import android.content.Intent;

final class OpChangedRestarter implements AppOpsManager.OnOpChangedListener {

  final SettingActivity activity;

  OpChangedRestarter(SettingActivity t) {
    activity = t;
  }

  public final void onOpChanged(String op, String packageName) {
    if (activity.hasUsageStatsPermission()) {
      Intent intent = new Intent(activity, SettingActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(intent);
    }
  }
}
