/*
 * Global layout callback that fits the helper's content view to the part of the window still
 * visible, so the layout shrinks when the soft keyboard covers much of the screen. Each pass reads
 * the visible frame, skips if its height is unchanged, and writes the new height into the helper's
 * shared layout params.
 */
package com.evtaro.desktoppet.business.location;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

final class KeyboardLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final SoftKeyboardHelper helper;

  KeyboardLayoutListener(SoftKeyboardHelper softKeyboardHelper)
  {
    this.helper = softKeyboardHelper;
  }

  @Override
  public final void onGlobalLayout()
  {
    SoftKeyboardHelper helper = this.helper;
    Rect rect = new Rect();
    helper.contentView.getWindowVisibleDisplayFrame(rect);

    int visible = rect.bottom - rect.top;

    if (visible == helper.lastVisibleHeight)
    {
      return;
    }

    int total = helper.contentView.getRootView().getHeight();

    int diff = total - visible;

    // A hidden part larger than a quarter of the screen is taken as the soft keyboard
    if (diff > total / 4)
    {
    	// Example: a root of 2000 and a visible height of 1200 give diff 800, which is more than
    	// 500, so the height becomes 1200.
    	helper.contentParams.height = (total - diff);
    }
    else {
    	
    	helper.contentParams.height = total;
    }
    
    helper.contentView.requestLayout();
    helper.lastVisibleHeight = visible;
  }
}
