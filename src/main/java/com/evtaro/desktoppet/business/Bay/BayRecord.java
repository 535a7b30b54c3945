package com.evtaro.desktoppet.business.Bay;

/**
 * Receiver of the pet's status actions: StatusManager's show callbacks (schedule/action) call one
 * method per status, and the in-app pet (DxbMessenger) and the desktop overlay (FloatWindowView)
 * play the matching action.
 */
public interface BayRecord {
	/** Default status: back to normal (action 14). */
	void alert();

	/** Charging (action 9). */
	void charge();

	/** Charging complete (action 10). */
	void chargeComplete();

	/** Reports a problem (action 11). */
	void check();

	/** Low power (action 7). */
	void clear();

	/** Low storage (action 20). */
	void dirty();

	/** Mission reward waiting (action 13). */
	void refresh();

	/** Action 19, sent as the second form. */
	void reset();

	/** Very low power (action 8). */
	void resume();

	/** No status for a while (action 1). */
	void sleep();

	/** Battery too hot (action 12). */
	void temperature();

	/** Low memory (action 19). */
	void weak();

	/** Weather report with the weather action id. */
	void onWeather(int action);
}
