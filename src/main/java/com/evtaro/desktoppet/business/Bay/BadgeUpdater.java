/*
 * Runnable that writes a count into the bay view's badge text, hiding the badge at zero and
 * showing the number otherwise.
 */
package com.evtaro.desktoppet.business.Bay;

import android.view.View;

final class BadgeUpdater
implements Runnable
{
	final BayView badgeView;
	final int count;

	BadgeUpdater(BayView badgeView, int count) {
		this.badgeView = badgeView;
		this.count = count;
	}

	@Override
	public final void run() {
		// Zero removes the badge from layout (GONE) instead of showing "0"; any other value,
		// negatives included, is shown as text.
		if (this.count == 0) {
			this.badgeView.badgeText.setVisibility(View.GONE);
			return;
		}
		this.badgeView.badgeText.setVisibility(View.VISIBLE);
		this.badgeView.badgeText.setText(String.valueOf(this.count));
	}
}
