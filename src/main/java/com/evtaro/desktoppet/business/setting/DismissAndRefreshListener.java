/*
 * Closes the given UpgradeDialog, then calls refreshUpdateStatus on the SettingActivity that the
 * dialog holds.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;

final class DismissAndRefreshListener implements View.OnClickListener {
  final SettingActivity.UpgradeDialog dialog;

  DismissAndRefreshListener(SettingActivity.UpgradeDialog t) {
    dialog = t;
  }

  public final void onClick(View v) {
    dialog.dismiss();
    dialog.activity.refreshUpdateStatus();
  }
}
