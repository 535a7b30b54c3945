/*
 * Click handler for the about screen's back image; finishes the AboutActivity it was built with.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;

final class AboutBackListener implements View.OnClickListener {
  final AboutActivity activity;

  AboutBackListener(AboutActivity t) {
    activity = t;
  }

  public final void onClick(View v) {
    activity.finish();
  }
}
