/*
 * Callback told the position of a newly selected page.
 */
package com.evtaro.bowerbirdut.wind.util;

public interface PageSelectListener {
	public void onPageSelected(int position);
}
