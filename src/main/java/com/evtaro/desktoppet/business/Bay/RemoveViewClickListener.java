/*
 * On any click, detaches the target view from the given WindowManager. If the target is no longer
 * attached, the exception from removeView propagates into click dispatch.
 */
package com.evtaro.desktoppet.business.Bay;

import android.view.View;
import android.view.WindowManager;

final class RemoveViewClickListener
implements View.OnClickListener
{
	final BayView.Dialog dialog;
	final WindowManager windowManager;
	final View target;

	RemoveViewClickListener(BayView.Dialog dialog, WindowManager windowManager,
			View target) {
		this.dialog = dialog;
		this.windowManager = windowManager;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		this.windowManager.removeView(this.target);
	}
}
