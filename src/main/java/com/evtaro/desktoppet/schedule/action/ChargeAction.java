/*
 * Show callback that calls charge on the attached request; without a request it only builds an
 * error text.
 */
package com.evtaro.desktoppet.schedule.action;

import com.evtaro.desktoppet.schedule.ShowCallback;

public final class ChargeAction implements ShowCallback
{
	@Override
	public void onShow(ShowRequest showInfo) {
	      if (null != showInfo.request)
	    	  showInfo.request.charge();
	      else
	        new StringBuilder("ChargeAction::actionStart: actionParam error: ").append(showInfo);
	}
}
