package com.evtaro.bowerbirdut.wind.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.app.u;

import java.util.List;

/**
 * Serves a fixed list of fragments to a pager, position by position.
 */
public final class FragmentListAdapter extends u {

	List fragments = null;

	public FragmentListAdapter(n fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public final Fragment a(int index) {
		Fragment fragment = (Fragment) fragments.get(index);
		return fragment;
	}

	@Override
	public final int b() {
		return fragments.size();
	}

}
