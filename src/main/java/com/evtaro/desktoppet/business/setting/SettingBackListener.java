/*
 * Click handler for the settings screen's back image; finishes the SettingActivity it was built
 * with.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;

final class SettingBackListener implements View.OnClickListener {
  final SettingActivity activity;

  SettingBackListener(SettingActivity t) {
    activity = t;
  }

  public final void onClick(View v) {
    activity.finish();
  }
}
