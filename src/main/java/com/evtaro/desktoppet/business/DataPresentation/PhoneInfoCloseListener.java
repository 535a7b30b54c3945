/*
 * Closes the phone information screen: a click on the view it is attached to finishes the given
 * PhoneInfoActivity.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.view.View;

final class PhoneInfoCloseListener implements View.OnClickListener {
	final PhoneInfoActivity activity;
	
	PhoneInfoCloseListener(PhoneInfoActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void onClick(final View paramView) {
    	this.activity.finish();
    }
}
