/*
 * Takes the first child of the activity's content frame, registers a KeyboardLayoutListener on its
 * view tree, and keeps its FrameLayout params so the listener can change the view's height. The
 * activity must set its content view before creating the helper.
 */
package com.evtaro.desktoppet.business.location;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Resizes the activity's content view so that it stays above the soft keyboard.
 */
public final class SoftKeyboardHelper
{
  /**
   * Starts at 0, so the first non-zero visible height always goes through the resize.
   */
  int lastVisibleHeight;
  View contentView;
  FrameLayout.LayoutParams contentParams;

  SoftKeyboardHelper(Activity activity)
  {
    FrameLayout localFrameLayout = (FrameLayout)activity.findViewById(android.R.id.content);
    this.contentView = localFrameLayout.getChildAt(0);
    KeyboardLayoutListener localKeyboardLayoutListener = new KeyboardLayoutListener(this);
    this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(localKeyboardLayoutListener);
    FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)this.contentView.getLayoutParams();
    this.contentParams = localLayoutParams;
  }
}
