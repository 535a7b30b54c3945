/*
 * Listens for app-op changes and, when the bay view allows a scene, opens SceneActivity from that
 * view's activity.
 */
package com.evtaro.desktoppet.business.Bay;

import android.app.AppOpsManager;
import android.content.Intent;

final class AppOpsListener
implements AppOpsManager.OnOpChangedListener
{
	final BayView bayView;

	AppOpsListener(BayView bayView) {
		this.bayView = bayView;
	}

	@Override
	public final void onOpChanged(String op, String packageName) {
		if (bayView.canShowScene()) {
			Intent intent = new Intent(this.bayView.getActivity(),
					SceneActivity.class);
			// If SceneActivity is already in the task, CLEAR_TOP closes the activities above it
			// instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.bayView.startActivity(intent);
		}
	}
}
