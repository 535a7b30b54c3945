package com.evtaro.desktoppet.business.setting;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Refreshes the settings once the usage-access popup has closed.
 */
final class SettingRefresher implements DialogInterface.OnDismissListener {
  final SettingActivity.PopupDialog popupDialog;

  SettingRefresher(SettingActivity.PopupDialog popupDialog) {
    this.popupDialog = popupDialog;
  }

  public final void onDismiss(DialogInterface dialog) {
    new Handler(Looper.getMainLooper()).post(new RefreshRunnable(this));
  }
}
