/*
 * On click, notifies the optional cancel callback first and then hides the owner's wording layout;
 * with a null callback it only hides it.
 */
package com.evtaro.desktoppet.business.Bay;

import android.view.View;

final class WordingCancelListener
implements View.OnClickListener
{
	final WordingView owner;
	final WordingView.WordingCallback callback;

	WordingCancelListener(WordingView owner, WordingView.WordingCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onClick(View view) {
		if (this.callback != null) {
			this.callback.onCancel();
		}
		this.owner.view.setVisibility(View.GONE);
	}
}
