/*
 * Serves a caller-supplied list of fragments to a view pager, one page per element in list order,
 * holding the list itself rather than a copy.
 */
package com.evtaro.bowerbirdut.wind.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public final class FragmentListAdapter extends FragmentPagerAdapter {

	List fragments = null;

	public FragmentListAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public final Fragment getItem(int index) {
		// Elements must be Fragment instances, since anything else fails this cast; an index
		// outside the list throws.
		Fragment fragment = (Fragment) fragments.get(index);
		return fragment;
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}

}
