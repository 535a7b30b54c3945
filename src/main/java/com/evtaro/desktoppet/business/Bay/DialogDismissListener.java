/*
 * Click listener that dismisses the given BayView.Dialog, whichever view was clicked.
 */
package com.evtaro.desktoppet.business.Bay;

import android.view.View;

final class DialogDismissListener
implements View.OnClickListener
{
	final BayView.Dialog dialog;

	DialogDismissListener(BayView.Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
