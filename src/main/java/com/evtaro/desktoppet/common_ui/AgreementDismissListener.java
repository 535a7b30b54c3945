/*
 * Click listener that dismisses the AgreementDialog it was given, whichever view reports the
 * click.
 */
package com.evtaro.desktoppet.common_ui;

import android.view.View;

final class AgreementDismissListener implements View.OnClickListener {

	final AgreementDialog dialog;
	AgreementDismissListener(AgreementDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View paramView) {
		dialog.dismiss();
	}
}
