/*
 * Routes dialog button clicks to CustomAlertDialog's listeners: the negative button runs
 * dismissListener and the positive one runs callback, each only when set, while any other button
 * does nothing.
 */
package com.evtaro.desktoppet.common_ui;

import android.content.DialogInterface;

final class AlertDismissListener implements DialogInterface.OnClickListener {

	final CustomAlertDialog dialog;
	
	AlertDismissListener(CustomAlertDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int btn) {
		if(btn == DialogInterface.BUTTON_NEGATIVE) {
			if(this.dialog.dismissListener != null) {
				this.dialog.dismissListener.onDismiss();				
			}
		} else if(btn == DialogInterface.BUTTON_POSITIVE) {
			if(this.dialog.callback != null) {
				this.dialog.callback.onDismiss();				
			}
		}
	}
}
