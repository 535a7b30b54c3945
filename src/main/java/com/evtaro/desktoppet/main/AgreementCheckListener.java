/*
 * Toggles the welcome screen's agreement check box. Each click flips the activity's
 * agreementChecked flag, swaps the check box image, and enables or disables the start button,
 * greying its text when the box is off.
 */
package com.evtaro.desktoppet.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.anquao.wedoyr.R;

/*package*/ final class AgreementCheckListener implements View.OnClickListener {

  final WelcomeActivity activity;

  final ImageView checkBox;

  AgreementCheckListener(WelcomeActivity activity, ImageView checkBox) {
    this.activity = activity;
    this.checkBox = checkBox;
  }

  @Override
  public final void onClick(View view) {
    Button button = ((Button)activity.firstView.findViewById(R.id.btn_welcome_start));
    // The flag starts true in WelcomeActivity, so the first click unchecks the box and disables
    // start.
    if (activity.agreementChecked) {
      checkBox.setImageResource(R.drawable.checkbox_agreement_off);
      activity.agreementChecked = false;
      button.setTextColor(activity.getResources().getColor(R.color.dark_negative));
      button.setEnabled(false);
    } else {
      checkBox.setImageResource(R.drawable.checkbox_agreement_on);
      button.setTextColor(activity.getResources().getColor(R.color.dark_c1));
      activity.agreementChecked = true;
      button.setEnabled(true);
    }
  }

}
