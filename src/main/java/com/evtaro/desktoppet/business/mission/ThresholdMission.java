/*
 * Exposes a flag as the enabled state, set at construction to whether RealtimeCache's
 * getStorageAvailPercent() exceeds 20. Type 3 events overwrite the flag, which then goes to the
 * listener as code 1003 or, when there is no listener, into the event and up to super.
 */
package com.evtaro.desktoppet.business.mission;

import com.evtaro.desktoppet.schedule.RealtimeCache;

public final class ThresholdMission extends Mission {
  private boolean thresholdMet = RealtimeCache.getInstance().getStorageAvailPercent() > 20;

  @Override
  public final boolean isEnabled() {
    return thresholdMet;
  }

  @Override
  public final void notifyChange(Mission.ChangeEvent event) {
    if (event.type == 3) {
      thresholdMet = event.changed;
    }
    if (listener != null) {
      listener.onProgress(1003, thresholdMet);
    } else {
      event.changed = thresholdMet;
      super.notifyChange(event);
    }
  }
}
