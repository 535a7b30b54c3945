/*
 * Click handler that only dismisses the SettingActivity.PopupDialog it was built with.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
  final SettingActivity.PopupDialog popupDialog;

  DismissClickListener(SettingActivity.PopupDialog dialog) {
    popupDialog = dialog;
  }

  public final void onClick(View v) {
    popupDialog.dismiss();
  }
}
