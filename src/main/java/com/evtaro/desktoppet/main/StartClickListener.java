/*
 * Handles the start button on the first-launch view. It begins the welcome tasks, then disables
 * start and the agreement link so repeated taps cannot run startTasks again.
 */
package com.evtaro.desktoppet.main;

import android.view.View;

import com.anquao.wedoyr.R;

/*package*/ final class StartClickListener implements View.OnClickListener {

  final WelcomeActivity activity;

  StartClickListener(WelcomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.startTasks();
    activity.firstView.findViewById(R.id.btn_welcome_start).setEnabled(false);
    activity.firstView.findViewById(R.id.txt_guide_agreement).setEnabled(false);
  }

}
