/*
 * Receives a claim outcome: 0 success, 1 not achieved, 2 invalid, 3 network error, 4 business
 * error.
 */
package com.evtaro.desktoppet.business.mission;

public interface ResultCallback {
	void onResult(int errcode);
}
