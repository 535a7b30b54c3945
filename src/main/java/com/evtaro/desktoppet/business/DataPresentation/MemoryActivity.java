/*
 * Host screen for the memory breakdown: it reads the percent, wording, total and available values
 * that PhoneInfoView's click handler puts into the launching intent, then shows the memory layout
 * with a back button.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evtaro.desktoppet.base.BaseActivity;
import com.anquao.wedoyr.R;

public class MemoryActivity extends BaseActivity
{
  int percent = 100;
  String titleWording;
  /**
   * Defaults to 1 rather than 0 because MemoryView's handler divides app usage by this total.
   */
  long total = 1L;
  private long available = 0L;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent localIntent = getIntent();
    this.percent = localIntent.getIntExtra("datapresentation.phoneinfo.percent", 100);
    this.titleWording = localIntent.getStringExtra("datapresentation.phoneinfo.titlewording");
    this.total = localIntent.getLongExtra("datapresentation.phoneinfo.total", 1L);
    this.available = localIntent.getLongExtra("datapresentation.phoneinfo.avail", 1L);
    setContentView(R.layout.activity_memory);
    ((TextView)findViewById(R.id.txt_action_bar_title)).setText("内存（活力值）");
    findViewById(R.id.img_action_bar_back).setOnClickListener(new MemoryCloseListener(this));
  }
}
