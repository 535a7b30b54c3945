/*
 * Runnable that detaches the target view from the WindowManager. It swallows any exception, so a
 * target that is already removed does not crash the thread that runs it.
 */
package com.evtaro.desktoppet.business.Bay;

import android.view.View;
import android.view.WindowManager;

final class RemoveViewRunnable
implements Runnable
{
	final BayView.Dialog dialog;
	final WindowManager windowManager;
	final View target;

	RemoveViewRunnable(BayView.Dialog dialog, WindowManager windowManager,
			View target) {
		this.dialog = dialog;
		this.windowManager = windowManager;
		this.target = target;
	}

	@Override
	public final void run() {
		try {
			this.windowManager.removeView(this.target);
		} catch (Exception e) {
		}
	}
}
