/*
 * Opens a new AgreementDialog over the welcome activity each time the agreement text is clicked.
 */
package com.evtaro.desktoppet.main;

import android.view.View;

import com.evtaro.desktoppet.common_ui.AgreementDialog;

/*package*/ final class AgreementClickListener implements View.OnClickListener {

  final WelcomeActivity activity;

  AgreementClickListener(WelcomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    new AgreementDialog(activity).show();
  }

}
