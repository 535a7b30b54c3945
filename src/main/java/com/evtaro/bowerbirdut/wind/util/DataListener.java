/*
 * Callback contract for delivering a list of results or signalling none.
 */
package com.evtaro.bowerbirdut.wind.util;

import java.util.List;

public interface DataListener {
	public void onData(List result);

	public void onEmpty();
}
