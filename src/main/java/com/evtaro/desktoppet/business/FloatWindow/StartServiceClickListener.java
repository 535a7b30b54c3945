/*
 * When clicked, sends FloatWindowService an intent with CLEAN_WORDING_BUBBLE, using the service
 * itself as the Context; this is the same request that the handler's message 3 sends.
 */
package com.evtaro.desktoppet.business.FloatWindow;

import android.content.Intent;
import android.view.View;

final class StartServiceClickListener implements View.OnClickListener {
	final FloatWindowService service;
	StartServiceClickListener(FloatWindowService service)
	{
		this.service = service;
	}
	@Override
	public final void onClick(View v)
	{
		Intent intent = new Intent(service, FloatWindowService.class);
		intent.putExtra(FloatWindowService.SERVICE_TYPE, FloatWindowService.CLEAN_WORDING_BUBBLE);
		service.startService(intent);
	}
}
