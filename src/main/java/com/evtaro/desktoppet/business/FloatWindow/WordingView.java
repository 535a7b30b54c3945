/*
 * Binds a wording bubble inside a given parent view: it finds the bubble, text and cancel views by
 * id, narrows the text on small screens, and wires the cancel view to a WordingCancelListener.
 */
package com.evtaro.desktoppet.business.FloatWindow;

import android.view.View;
import android.widget.TextView;

import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.anquao.wedoyr.R;

public final class WordingView {
	public interface CancelCallback {
		public void onCancel();
	}

	View wordingView;
	private CancelCallback listener;
	TextView wordingText;
	private View cancelView;

	/**
	 * The parent must contain the cancel view's id, since the listener is set on whatever
	 * findViewById returns.
	 */
	public WordingView(View parent, CancelCallback listener) {
		wordingView = parent.findViewById(R.id.view_wording);
		this.listener = listener;
		wordingText = (TextView) parent.findViewById(R.id.txt_wording_content);
		// 配置屏幕过窄时，设置最多显示10个汉字
		if (FloatSettings.instance.screenWidth < 500) {
			// setEms sets the TextView's width to 10 ems.
			wordingText.setEms(10);
		}
		cancelView = parent.findViewById(R.id.linear_wording_cancel);
		cancelView.setOnClickListener(new WordingCancelListener(this, listener));
	}

}
