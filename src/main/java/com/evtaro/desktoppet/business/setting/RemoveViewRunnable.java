/*
 * Runnable that removes the given view from the given WindowManager. It swallows any exception, so
 * running it after the view is already detached has no effect.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;
import android.view.WindowManager;

final class RemoveViewRunnable implements Runnable {
  final SettingActivity.PopupDialog popupDialog;
  final WindowManager windowManager;
  final View targetView;

  RemoveViewRunnable(SettingActivity.PopupDialog dialog, WindowManager wm, View v) {
    popupDialog = dialog;
    windowManager = wm;
    targetView = v;
  }

  public final void run() {
    try {
      windowManager.removeView(targetView);
    } catch (Exception ignored) {
    }
  }
}
