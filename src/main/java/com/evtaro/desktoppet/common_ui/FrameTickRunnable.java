package com.evtaro.desktoppet.common_ui;

final class FrameTickRunnable implements Runnable {

	final DxbView view;
	FrameTickRunnable(DxbView view) {
		this.view = view;
	}
	
	@Override
	public final void run() {
		// Moves one frame per call: through the current drawables, then through the repeats, then
		// handles a reverse or swaps in the pending animation.
		if(!view.stopped) {
			if((view.drawables.size() != 0) && view.frameIndex != view.drawables.size() - 1) {
				view.frameIndex++;
	    		view.invalidate();
	    		
	    		// The end callback fires only on the final frame of the last pending set.
	    		if(view.frameOffset == view.currentFrame - 1 && view.frameIndex == view.drawables.size() - 1) {
					if(view.callback != null) {
						view.callback.onAnimationEnd();				
					}
				}
			} else if(view.frameOffset < view.currentFrame - 1) {
				DxbView.resetFrameIndex(view);
				view.invalidate();
				view.frameOffset++;
			} else {
				if(view.reverseNow) {
					view.reverseNow = false;
					// Item 14 is shown after a reverse request.
					view.showItem(14);
				} else if(view.isAniChange()) {
					DxbView.switchToPending(view);
					view.invalidate();
				}
			}
		}
	}
}
