/*
 * Runnable that hands its DxbViewWithState to the static resetState, so the reset can be posted to
 * a handler.
 */
package com.evtaro.desktoppet.business.Bay;

final class StateRunnable
implements Runnable
{
	final DxbViewWithState state;

	StateRunnable(DxbViewWithState state) {
		this.state = state;
	}

	@Override
	public final void run() {
		DxbViewWithState.resetState(this.state);
	}
}
