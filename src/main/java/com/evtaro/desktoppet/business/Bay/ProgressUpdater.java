/*
 * Runnable that sets a progress bar's value and swaps its drawable. Values of 20 or more use the
 * healthy bar and lower values the warning bar, so 19 warns and 20 is healthy.
 */
package com.evtaro.desktoppet.business.Bay;

import android.os.Build;
import android.widget.ProgressBar;

import com.anquao.wedoyr.R;

final class ProgressUpdater
implements Runnable
{
	final BayView view;
	final ProgressBar bar;
	final int progress;

	ProgressUpdater(BayView view, ProgressBar bar, int progress) {
		this.view = view;
		this.bar = bar;
		this.progress = progress;
	}

	@Override
	public final void run() {
		this.bar.setProgress(this.progress);
		if (this.progress >= 20) {
			// Before Lollipop the drawable comes from Resources.getDrawable. From Lollipop on, it
			// comes from the activity's Context.getDrawable, which only exists from API 21.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				this.bar.setProgressDrawable(this.view.getResources().getDrawable(R.drawable.growth_healthy_bar));
			} else {
				this.bar.setProgressDrawable(this.view.getActivity().getDrawable(R.drawable.growth_healthy_bar));
			}
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				this.bar.setProgressDrawable(this.view.getResources().getDrawable(R.drawable.growth_warning_bar));
			} else {
				this.bar.setProgressDrawable(this.view.getActivity().getDrawable(R.drawable.growth_warning_bar));
			}
		}
	}
}
