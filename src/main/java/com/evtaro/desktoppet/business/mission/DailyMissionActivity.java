/*
 * Shows the daily mission screen by setting its content to the activity_daily_quest layout when
 * created.
 */
package com.evtaro.desktoppet.business.mission;

import android.os.Bundle;

import com.evtaro.desktoppet.base.SingleActivity;
import com.anquao.wedoyr.R;

public class DailyMissionActivity extends SingleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_quest);
	}

}
