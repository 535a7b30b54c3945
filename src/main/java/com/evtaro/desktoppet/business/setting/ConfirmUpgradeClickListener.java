/*
 * Positive-button handler for TextPreference's network prompt. It calls checkUpdate on the
 * preference's upgrader, which onCreateView must already have created.
 */
package com.evtaro.desktoppet.business.setting;

import android.content.DialogInterface;

final class ConfirmUpgradeClickListener implements DialogInterface.OnClickListener {
  final TextPreference preference;

  ConfirmUpgradeClickListener(TextPreference t) {
    preference = t;
  }

  public final void onClick(DialogInterface dialog, int which) {
    preference.upgrader.checkUpdate();
  }
}
