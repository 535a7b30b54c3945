/*
 * Show callback that calls weak on the attached request; without a request it only builds an error
 * text.
 */
package com.evtaro.desktoppet.schedule.action;

import com.evtaro.desktoppet.schedule.ShowCallback;

public final class WeakAction implements ShowCallback
 {
	@Override
	public void onShow(ShowRequest showInfo) {
	      if (null != showInfo.request)
	    	  showInfo.request.weak();
	      else
	        new StringBuilder("WeakAction::actionStart: actionParam error: ").append(showInfo);
	}
 }
