/*
 * Removes the service's shownView from the window manager and ignores any exception, such as for a
 * view that is not attached.
 */
package com.evtaro.desktoppet.business.FloatWindow;

final class  RemoveViewRunnable implements Runnable {
	final FloatWindowService service;
	RemoveViewRunnable(FloatWindowService service)
	{
		this.service = service;
	}
	@Override
	public final void run(){
		try {
			service.windowManager.removeView(service.shownView);
		}catch (Exception exception) {}
		
	}
}
