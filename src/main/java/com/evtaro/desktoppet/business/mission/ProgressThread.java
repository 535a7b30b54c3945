/*
 * Adds one step to a mission and saves it on its own thread; Mission.startProgressThread starts
 * it.
 */
package com.evtaro.desktoppet.business.mission;

final class ProgressThread extends Thread {
	final Mission mission;
	final long amount;
	
	ProgressThread(Mission mission) {
		super();
		this.mission = mission;
		this.amount = 1;
	}

	@Override
	public final void run() {
		mission.addProgress(amount, true);
	}
	
}
