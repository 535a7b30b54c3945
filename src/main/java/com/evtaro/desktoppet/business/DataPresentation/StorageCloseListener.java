/*
 * Closes the storage screen: a click on the view it is attached to finishes the given
 * StorageActivity.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.view.View;

final class StorageCloseListener implements View.OnClickListener {
	final StorageActivity activity;
	
	StorageCloseListener(StorageActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void onClick(final View paramView) {
    	this.activity.finish();
    }
}
