/*
 * Shows the about screen: sets the action-bar title and a fixed version label, then wires the back
 * image to finish the activity and the agreement text to open AgreementDialog.
 */
package com.evtaro.desktoppet.business.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.evtaro.desktoppet.base.SingleActivity;
import com.anquao.wedoyr.R;

public class AboutActivity extends SingleActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before the findViewById calls below, or they would return null.
    this.setContentView(R.layout.activity_about);
    ((TextView) this.findViewById(R.id.txt_action_bar_title)).setText("关于");
    ((TextView) this.findViewById(R.id.txt_about_version)).setText("1.1.0.787");
    this.findViewById(R.id.img_action_bar_back).setOnClickListener(
        new AboutBackListener(AboutActivity.this));
    this.findViewById(R.id.txt_about_agreement).setOnClickListener(
        new AgreementClickListener(this));
  }
}
