/*
 * Negative-button handler for the network prompt TextPreference shows before upgrading; it only
 * dismisses the dialog and starts nothing.
 */
package com.evtaro.desktoppet.business.setting;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
  final TextPreference preference;

  CancelClickListener(TextPreference t) {
    preference = t;
  }

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
