/*
 * Show callback that calls alert on the attached request, doing nothing when no request is
 * attached.
 */
package com.evtaro.desktoppet.schedule.action;

import com.evtaro.desktoppet.schedule.ShowCallback;

public final class AlertAction  implements ShowCallback
{
	@Override
	public void onShow(ShowRequest showInfo) {
	      if (null != showInfo.request)
	    	  showInfo.request.alert();
	}
}
