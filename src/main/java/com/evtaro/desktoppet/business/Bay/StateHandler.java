/*
 * Handler that advances the view's state machine on any message. NORMAL, PROBLEM and
 * PROBLEM_WITH_WORDING move to WAIT_PROBLEM when events are pending, or to NORMAL_READY when none
 * are. SPITTTING returns to NORMAL with item 14, and other states are left alone.
 */
package com.evtaro.desktoppet.business.Bay;

import android.os.Handler;
import android.os.Message;

import com.evtaro.desktoppet.business.Bay.DxbViewWithState.State;

final class StateHandler
extends Handler
{
	final DxbViewWithState state;

	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that creates it.
	 */
	StateHandler(DxbViewWithState state) {
		this.state = state;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (this.state.state) {
		case NORMAL:
			if (DxbViewWithState.hasPendingEvents()) {
				this.state.turnTo(State.WAIT_PROBLEM);
			} else {
				this.state.turnTo(State.NORMAL_READY);
			}
			break;
		case PROBLEM:
		case PROBLEM_WITH_WORDING:
			if (DxbViewWithState.hasPendingEvents()) {
				this.state.turnTo(State.WAIT_PROBLEM);
			} else {
				this.state.turnTo(State.NORMAL_READY);
			}
			break;
		case SPITTTING:
			this.state.turnTo(State.NORMAL);
			this.state.showItem(14);
			break;
		default:
			break;
		}
	}
}
