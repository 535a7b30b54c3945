/*
 * Storage screen: reads the percent, title wording and storage figures from the starting Intent,
 * then shows activity_storage with a fixed title and a back control that finishes the activity.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtaro.desktoppet.base.BaseActivity;
import com.anquao.wedoyr.R;

public class StorageActivity extends BaseActivity{
	int percent;
	String titleWording;
	String storageAvail;
	String storageTotal;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Intent intent = this.getIntent();
    	// A missing percent extra defaults to 0; missing string extras leave their fields null.
    	percent = intent.getIntExtra("datapresentation.phoneinfo.percent", 0);
    	titleWording = intent.getStringExtra("datapresentation.phoneinfo.titlewording");
    	storageAvail = intent.getStringExtra("storageAvail");
    	storageTotal = intent.getStringExtra("storageTotal");
    	// The layout must be set before the findViewById calls below, which would otherwise find
    	// no views.
    	this.setContentView(R.layout.activity_storage);
    	TextView ctlTitle = (TextView) this.findViewById(R.id.txt_action_bar_title);
    	ctlTitle.setText("存储空间");
    	View ctlClose = this.findViewById(R.id.img_action_bar_back);
    	ctlClose.setOnClickListener(new StorageCloseListener(this));
    }
}
