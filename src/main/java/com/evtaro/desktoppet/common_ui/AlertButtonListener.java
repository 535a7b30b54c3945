/*
 * Handles a CustomAlertDialog button click: it sends a copy of the clicked button's stored
 * message, if one is set, then on every click sends code 1 with the dialog's inner dialog to its
 * handler.
 */
package com.evtaro.desktoppet.common_ui;

import android.os.Message;
import android.view.View;

final class AlertButtonListener implements View.OnClickListener {

	final CustomAlertDialog dialog;
	AlertButtonListener(CustomAlertDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View paramView) {
		Message m = null;
        if (paramView == dialog.negativeButton && dialog.negativeMessage != null) {
            // Sends a copy so the stored message survives being sent and can serve later clicks.
            m = Message.obtain(dialog.negativeMessage);
        } else if (paramView == dialog.positiveButton && dialog.positiveMessage != null) {
            m = Message.obtain(dialog.positiveMessage);
        }
        
        if(m != null) {
            m.sendToTarget();
        }
        
        dialog.handler.obtainMessage(1, dialog.dialog).sendToTarget();
	}
}
