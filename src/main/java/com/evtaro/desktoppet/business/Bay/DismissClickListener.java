/*
 * On any click, hides a supplied view and then asks the bay view to hide itself; the clicked view
 * is ignored.
 */
package com.evtaro.desktoppet.business.Bay;

import android.view.View;

final class DismissClickListener
implements View.OnClickListener
{
	final BayView bayView;
	final View dismissView;

	DismissClickListener(BayView bayView, View dismissView) {
		this.bayView = bayView;
		this.dismissView = dismissView;
	}

	@Override
	public final void onClick(View view) {
		this.dismissView.setVisibility(View.GONE);
		this.bayView.hideBayView();
	}
}
