/*
 * Handles a tap on one row of the table-name list: it moves the table pager to that row's
 * position, or passes the position to the page-select callback when the adapter has no activity.
 * It then moves the highlight from the adapter's previously selected row to this one.
 */
package com.evtaro.bowerbirdut.wind.database;

import android.view.View;

final class RowClickListener implements android.view.View.OnClickListener {

    /**
     * Index into the adapter's table list, which ShowTablesActivity also uses as the pager page
     * index.
     */
    final int position;
    final View view;
    final TableNameAdapter adapter;

    RowClickListener(TableNameAdapter adapter, int position, View view) {
    	this.adapter = adapter;
    	this.position = position;
    	this.view = view;
    }

    @Override
	public final void onClick(View clicked) {
        if(this.adapter.activity != null) {
            ShowTablesActivity showTablesActivity = this.adapter.activity;
            int page = this.position;
            showTablesActivity.pager.setCurrentItem(page);
        } else {
            this.adapter.callback.onPageSelected(this.position);
        }

        // Highlight the clicked row and clear the previous selection.
        this.view.setBackgroundColor(-7829368);
        if(this.adapter.selectedView != null) {
            this.adapter.selectedView.setBackgroundColor(-1);
        }

        this.adapter.selectedView = this.view;
    }
}
