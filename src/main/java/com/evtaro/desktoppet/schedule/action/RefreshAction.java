/*
 * Show callback that calls refresh on the request carried by the show info.
 */
package com.evtaro.desktoppet.schedule.action;

import com.evtaro.desktoppet.schedule.ShowCallback;

public final class RefreshAction  implements ShowCallback
{

	@Override
	public void onShow(ShowRequest showInfo) {
	      showInfo.request.refresh();
	}
}
