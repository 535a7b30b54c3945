/*
 * Show callback that calls dirty on the attached request; without a request it only builds an
 * error text.
 */
package com.evtaro.desktoppet.schedule.action;

import com.evtaro.desktoppet.schedule.ShowCallback;

public final class DirtyAction implements ShowCallback
{
	@Override
	public void onShow(ShowRequest showInfo) {
	      if (null != showInfo.request)
	    	  showInfo.request.dirty();
	      else
	        new StringBuilder("DirtyAction::actionStart: actionParam error: ").append(showInfo);
	}
}
