package com.evtaro.bowerbirdut.wind.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager that the user cannot swipe; pages change only when code selects them.
 */
public class NoTouchViewPager extends ViewPager {

	public NoTouchViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// Never intercepts touches, so the pager cannot be swiped by the user.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}
}
