package com.evtaro.desktoppet.business.Bay;

import android.content.DialogInterface;

/**
 * Refreshes the pet page once its usage-access dialog has closed.
 */
final class RefreshHolder implements DialogInterface.OnDismissListener {
	final BayView.Dialog owner;

	RefreshHolder(BayView.Dialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.bayView.handler.post(new RefreshRunnable(this));
	}
}
