/*
 * A mission enabled only while battery, available memory and available storage each exceed 20
 * percent. Each change event updates the matching flag; the combined state then goes to the
 * installed listener as task 1000, or else in a new event up to the base class.
 */
package com.evtaro.desktoppet.business.mission;

import com.evtaro.desktoppet.schedule.RealtimeCache;

public final class HealthMission extends Mission {

	private boolean batteryOk = RealtimeCache.getInstance().getBatteryPercent() > 20;
	private boolean memoryOk = RealtimeCache.getInstance().getMemAvailPercent() > 20;
	private boolean romOk = RealtimeCache.getInstance().getStorageAvailPercent() > 20;

	@Override
	public final boolean isEnabled() {
		return batteryOk && memoryOk && romOk;
	}

	@Override
    public final void notifyChange(ChangeEvent event) {
		// A null event returns before any listener is told.
		if (event == null) return;
		// 1 and 9: battery, 2: memory, 3: rom
		switch (event.type) {
		case 1:
		case 9:
			batteryOk = event.changed;
			break;
		case 2:
			memoryOk = event.changed;
			break;
		case 3:
			romOk = event.changed;
			break;
		}
		if (!(batteryOk && memoryOk && romOk))
			new StringBuilder().append("HealthMission::notifyHealthChange: Baymin is not healthy, ").append("battery:").append(batteryOk).append(",memory:").append(memoryOk).append(",rom:").append(romOk);
		if (listener != null) {
			// 1000: task id of this mission
			listener.onProgress(1000, isEnabled());
		} else {
			// A new event is built so setting changed does not alter the caller's event.
			ChangeEvent newEvent = new ChangeEvent(event);
			newEvent.changed = batteryOk && memoryOk && romOk;
			super.notifyChange(newEvent);
		}
	}

}
