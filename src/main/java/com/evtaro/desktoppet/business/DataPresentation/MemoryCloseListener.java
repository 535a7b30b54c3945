/*
 * Closes the memory screen: a click on the view it is attached to finishes the given
 * MemoryActivity.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.view.View;

final class MemoryCloseListener implements View.OnClickListener {
	final MemoryActivity activity;
	
	MemoryCloseListener(MemoryActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void onClick(final View paramView) {
    	this.activity.finish();
    }
}
