package com.evtaro.desktoppet.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's activities: each one is kept on the ActivityStack while it lives, so that
 * ActivityStack.finishOthers can close the others.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.popActivity(this);
		super.onDestroy();
	}
}
