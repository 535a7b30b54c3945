/*
 * A mission enabled only while battery exceeds 20 percent; battery events update that flag, which
 * then goes to the installed listener as task 1001 or else, written into the event, up to the base
 * class.
 */
package com.evtaro.desktoppet.business.mission;

import com.evtaro.desktoppet.schedule.RealtimeCache;

public final class BatteryMission extends Mission {

	private boolean batteryOk = RealtimeCache.getInstance().getBatteryPercent() > 20;

	@Override
	public final boolean isEnabled() {
		return batteryOk;
	}

	@Override
	public final void notifyChange(ChangeEvent event) {
		// 1 and 9 are the battery events
		if (event.type == 1 ||
	    		event.type == 9)
			batteryOk = event.changed;
		if (listener != null) {
			// 1001: task id of this mission
			listener.onProgress(1001, batteryOk);
		} else {
			event.changed = batteryOk;
			super.notifyChange(event);
		}
	}
}
