/*
 * Wraps an inflated wording layout, exposes its content text and wires the cancel area to notify
 * the callback and hide the layout.
 */
package com.evtaro.desktoppet.business.Bay;

import android.view.View;
import android.widget.TextView;

import com.anquao.wedoyr.R;

public final class WordingView {
	View view;
	private WordingCallback callback;
	TextView contentText;
	private View cancelView;

	public interface WordingCallback {
		public void onCancel();
	}

	public WordingView(View view, WordingCallback callback) {
		this.view = view;
		this.callback = callback;
		// The layout must contain both ids; without linear_wording_cancel, setting the listener
		// throws.
		this.contentText = (TextView)view.findViewById(R.id.txt_wording_content);
		this.cancelView = view.findViewById(R.id.linear_wording_cancel);
		this.cancelView.setOnClickListener(new WordingCancelListener(this,
				callback));
	}
}
