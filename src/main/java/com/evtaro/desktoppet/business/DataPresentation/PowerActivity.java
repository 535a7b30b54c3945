/*
 * Host screen for the battery detail: it copies the percent and wording extras set by
 * PhoneInfoView's click handler into package-visible fields, then shows the power layout with a
 * back button.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evtaro.desktoppet.base.BaseActivity;
import com.anquao.wedoyr.R;

public class PowerActivity extends BaseActivity
{
  int percent = 100;
  String titleWording;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent localIntent = getIntent();
    // Defaults to 100 when launched without the extra.
    this.percent = localIntent.getIntExtra("datapresentation.phoneinfo.percent", 100);
    this.titleWording = localIntent.getStringExtra("datapresentation.phoneinfo.titlewording");
    setContentView(R.layout.power_lay);
    ((TextView)findViewById(R.id.txt_action_bar_title)).setText("电量（饥饿度）");
    findViewById(R.id.img_action_bar_back).setOnClickListener(new PowerCloseListener(this));
  }
}
