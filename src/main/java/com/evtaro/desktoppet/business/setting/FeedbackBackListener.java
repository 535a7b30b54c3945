/*
 * Click handler for the feedback screen's back image. Finishing leads to onPause, which saves the
 * draft.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;

final class FeedbackBackListener implements View.OnClickListener {
  final FeedbackActivity activity;

  FeedbackBackListener(FeedbackActivity t) {
    activity = t;
  }

  public final void onClick(View v) {
    activity.finish();
  }
}
