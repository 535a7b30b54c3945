/*
 * Shows the activity_baymin layout; WelcomeActivity opens it when the account query reports a
 * business or network error.
 */
package com.evtaro.desktoppet.main;

import android.os.Bundle;

import com.evtaro.desktoppet.base.BaseActivity;
import com.anquao.wedoyr.R;

public class BayminActivity  extends BaseActivity {

private boolean firstRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new StringBuilder("Thread id is  ").append(Thread.currentThread().getId());
		setContentView(R.layout.activity_baymin);

	}

}
