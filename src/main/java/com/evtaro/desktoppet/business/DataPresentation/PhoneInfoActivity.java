/*
 * Host screen for the phone-info dashboard: it shows the phone_info layout, sets the action-bar
 * title from a string resource and wires the back button to PhoneInfoCloseListener.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.os.Bundle;
import android.widget.TextView;

import com.evtaro.desktoppet.base.BaseActivity;
import com.anquao.wedoyr.R;

public class PhoneInfoActivity extends BaseActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.phone_info);
    ((TextView)findViewById(R.id.txt_action_bar_title)).setText(R.string.title_phone_info);
    findViewById(R.id.img_action_bar_back).setOnClickListener(new PhoneInfoCloseListener(this));
  }
}
