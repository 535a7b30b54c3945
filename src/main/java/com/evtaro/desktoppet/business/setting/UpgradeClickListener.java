/*
 * Upgrade button handler on SettingActivity's UpgradeDialog: sets the status label to "升级中",
 * starts downloadUpdate on the activity's updateManager, then closes the dialog.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;

final class UpgradeClickListener implements View.OnClickListener {
  final SettingActivity.UpgradeDialog dialog;

  UpgradeClickListener(SettingActivity.UpgradeDialog t) {
    dialog = t;
  }

  public final void onClick(View v) {
    dialog.activity.statusText.setText("升级中");
    dialog.activity.updateManager.downloadUpdate();
    dialog.dismiss();
  }
}
