/*
 * Click handler that removes the given view from the given WindowManager. Unlike
 * RemoveViewRunnable, it does not catch exceptions, so removing a view that is no longer attached
 * makes removeView throw.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;
import android.view.WindowManager;

final class RemoveViewClickListener implements View.OnClickListener {
  final SettingActivity.PopupDialog popupDialog;
  final WindowManager windowManager;
  final View targetView;

  RemoveViewClickListener(SettingActivity.PopupDialog dialog, WindowManager wm, View v) {
    popupDialog = dialog;
    windowManager = wm;
    targetView = v;
  }

  public final void onClick(View v) {
    windowManager.removeView(targetView);
  }
}
