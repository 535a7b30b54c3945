/*
 * Mission with task id 1002 whose progress only runs while its enabled flag is true. The flag
 * starts from the current available-memory percentage being above 20, and type 2 events from
 * Mission.checkMissions update it.
 */
package com.evtaro.desktoppet.business.mission;

import com.evtaro.desktoppet.schedule.RealtimeCache;

public final class ConditionMission extends Mission {
	private boolean enabled = RealtimeCache.getInstance().getMemAvailPercent() > 20;
	
	@Override
	public final boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public final void notifyChange(ChangeEvent event) {
		// Type 2 is the event checkMissions builds from the rampercent condition.
		if (event.type == 2) {
			this.enabled = event.changed;
		}
		
		// With a listener registered, the state is only reported and no progress accrues. Without
		// one, the event, a per-mission copy, is rewritten to carry the flag so the base class
		// adds elapsed time only while enabled.
		if (listener != null) {
			listener.onProgress(1002, enabled);
		} else {
			event.changed = enabled;
			super.notifyChange(event);
		}
	}
}
