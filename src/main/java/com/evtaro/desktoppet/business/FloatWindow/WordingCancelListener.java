/*
 * Handles a click on the bubble's cancel control: it notifies the CancelCallback first, then hides
 * the bubble view that WordingView holds. A null callback just skips the notification.
 */
package com.evtaro.desktoppet.business.FloatWindow;

import android.view.View;

final class WordingCancelListener implements View.OnClickListener {
	final WordingView wordingView;
	final WordingView.CancelCallback listener;

	WordingCancelListener(WordingView wordingView, WordingView.CancelCallback listener)
	{
		this.wordingView = wordingView;
		this.listener = listener;
	}
	@Override
	public final void onClick(View v) {
		if (listener != null)  listener.onCancel();
		// GONE, so the bubble also stops taking up layout space.
		wordingView.wordingView.setVisibility(View.GONE);
	}
};
