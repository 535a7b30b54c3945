/*
 * Runnable that calls refreshSettings on the SettingActivity reached through the refresher's popup
 * dialog.
 */
package com.evtaro.desktoppet.business.setting;

final class RefreshRunnable implements Runnable {
  final SettingRefresher refresher;

  RefreshRunnable(SettingRefresher t) {
    refresher = t;
  }

  public final void run() {
    refresher.popupDialog.activity.refreshSettings();
  }
}
