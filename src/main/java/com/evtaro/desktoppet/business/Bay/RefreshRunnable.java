/*
 * Runnable that refreshes the bay view reached through the holder's owner, using
 * BayView.refreshView.
 */
package com.evtaro.desktoppet.business.Bay;

final class RefreshRunnable
implements Runnable
{
	final RefreshHolder holder;

	RefreshRunnable(RefreshHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		BayView.refreshView(this.holder.owner.bayView);
	}
}
