/*
 * Shows a "请联网" dialog from SettingActivity, hides the status text, shows the no-network view and
 * clears the activity's checking flag.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;

final class NoNetworkRunnable implements Runnable {
  final SettingActivity activity;

  NoNetworkRunnable(SettingActivity t) {
    activity = t;
  }

  public final void run() {
    // 修改为网络不畅，提示确认
    activity.createDialog("请联网").show();
    activity.statusText.setVisibility(View.GONE);
    activity.noNetworkView.setVisibility(View.VISIBLE);
    activity.checking = false;
  }
}
