/*
 * Redraws the loader's DxbView once posted to the view's thread after the frames have loaded.
 */
package com.evtaro.desktoppet.common_ui;

final class InvalidateRunnable implements Runnable {

	final DxbLoadThread loadThread;
	
	InvalidateRunnable(DxbLoadThread loadThread) {
		this.loadThread = loadThread;
	}
	
	@Override
	public final void run() {
		loadThread.view.invalidate();
	}
}
