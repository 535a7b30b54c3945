/*
 * Removes the pet window if one exists: it sets floatState to 20, detaches the view, then calls
 * FloatWindowService.onWindowRemoved with the service. ShowWindowRunnable sets floatState to 21
 * after adding the window.
 */
package com.evtaro.desktoppet.business.FloatWindow;

import com.evtaro.desktoppet.schedule.StatusManager;

final class RemoveWindowRunnable implements Runnable {
  final FloatWindowService service;
  RemoveWindowRunnable(FloatWindowService service)
  {
    this.service = service;
  }
  @Override
  public final void run()
  {
    if(service.floatView != null ) {
		StatusManager.getInstance();
		StatusManager.getViewState().floatState.set(20);
    	service.windowManager.removeView(service.floatView);
        FloatWindowService.onWindowRemoved(service);
    }
  }
}
