/*
 * Closes the power screen: a click on the view it is attached to finishes the given PowerActivity.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.view.View;

final class PowerCloseListener implements View.OnClickListener {
	final PowerActivity activity;
	
	PowerCloseListener(PowerActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void onClick(final View paramView) {
    	this.activity.finish();
    }
}
