/*
 * Click handler that builds and shows a new AgreementDialog over the given AboutActivity on each
 * click. Nothing keeps the dialog, so repeated clicks create separate dialogs.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;

import com.evtaro.desktoppet.common_ui.AgreementDialog;

final class AgreementClickListener implements View.OnClickListener {
  final AboutActivity activity;

  AgreementClickListener(AboutActivity t) {
    activity = t;
  }

  public final void onClick(View v) {
    AgreementDialog agreementDialog = new AgreementDialog(activity);
    agreementDialog.show();
  }
}
