/*
 * Shows a title-less dialog with the agreement layout that the back key cannot cancel; its one
 * button, wired in onCreate, closes it through AgreementDismissListener.
 */
package com.evtaro.desktoppet.common_ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.anquao.wedoyr.R;

public final class AgreementDialog extends Dialog {

	public AgreementDialog(Context context) {
		super(context, R.style.no_titile_dialog);
		
		setCancelable(false);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_agreement);
		
		// Must come after setContentView, since the button is looked up in the layout set there.
		View button = findViewById(R.id.btn_agreement_know);
		AgreementDismissListener l = new AgreementDismissListener(this);
		button.setOnClickListener(l);
	}
}
