/*
 * Receives the mission type and the state reported by a mission (ConditionMission sends 1002 with
 * its enabled flag).
 */
package com.evtaro.desktoppet.business.mission;

public interface MissionListener {
	void onProgress(int type, boolean changed);
}
