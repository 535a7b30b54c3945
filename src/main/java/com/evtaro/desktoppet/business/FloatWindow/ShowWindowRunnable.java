/*
 * Adds the pet overlay window when the service has none. FloatWindowView is built first, so its
 * static baseWidth and baseHeight are set before the layout params are sized from them. Holding
 * the service's lock keeps two runs from adding two views.
 */
package com.evtaro.desktoppet.business.FloatWindow;

import android.content.Context;
import android.view.WindowManager;

import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.util.ReportManager;

final class ShowWindowRunnable implements Runnable {
	final FloatWindowService service;

	ShowWindowRunnable(FloatWindowService service)
	{
		super();
		this.service = service;
	}
	@Override
	public final void run()
	{
		FloatWindowService service = this.service;

		Context c = this.service.getApplicationContext();
		synchronized(service) {
		service.windowManager.getDefaultDisplay().getWidth();
		int height = service.windowManager.getDefaultDisplay().getHeight();
		if (service.floatView == null) {
			service.floatView = new FloatWindowView(c);

			// The params are built only once and kept on the service for later shows. They start
			// at the left edge, halfway down the screen; a height of 1920 gives y = 960.
			if(service.overlayParams == null) {
				service.overlayParams = new WindowManager.LayoutParams();
				service.overlayParams.type = service.windowType;
				service.overlayParams.format = 1;
				service.overlayParams.flags = 40;
				service.overlayParams.gravity = 51;
				service.overlayParams.width = FloatWindowView.baseWidth;
				service.overlayParams.height = FloatWindowView.baseHeight;
				service.overlayParams.x = 0;
				service.overlayParams.y = height / 2;
			}
			// A position saved earlier replaces that default position.
			if(FloatWindowView.savedX != -1) {
				service.overlayParams.x = FloatWindowView.savedX;
				service.overlayParams.y = FloatWindowView.savedY;
			}
			service.floatView.setParams(service.overlayParams);

			service.windowManager.addView(service.floatView, service.overlayParams);
			service.pendingUpdate = true;
			
		}
		}
		// Both the level report and floatState 21 are set even when the window already existed.
		ReportManager report = ReportManager.getInstance();
		report.reportLevel(2);
		StatusManager.getInstance();
		StatusManager.getViewState().floatState.set(21);
  }

}
