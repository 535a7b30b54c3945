package com.evtaro.desktoppet.common_ui;

import android.content.Context;

import com.caverock.androidsvg.SVG;
import com.evtaro.desktoppet.main.SvgCache;

import java.util.Iterator;

/**
 * Loads frames straight into the live drawables list, then asks the UI thread to redraw.
 */
final class DxbLoadThread extends Thread {

	final DxbView view;
	final int startFrame;
	final String source;
	final Context context;
	
	DxbLoadThread(DxbView view, int startFrame, String source, Context context) {
		this.view = view;
		this.startFrame = startFrame;
		this.source = source;
		this.context = context;
		// The newest loader owns the frames; an older one stops adding and leaves the view stopped.
		synchronized (view) {
			view.loader = this;
			view.stopped = true;
			view.drawables.clear();
		}
	}
	
	@Override
	public final void run() {
		for (Iterator iterator = view.frames.iterator(); iterator.hasNext();) {
			Integer index = (Integer) iterator.next();
			
			String path = null;
			if (startFrame == 0) {
				int newIndex = index - startFrame;
				path = DxbView.frameFileName(source, newIndex);
			}
			
			SVG svg = SvgCache.getSvg(context, index, path);
			if(svg != null) {
				synchronized (view) {
					if (view.loader != this) {
						return;
					}
					view.drawables.add(svg);
				}
			}
		}
		
		// Holds the view's lock, which onDraw and onTick read stopped under, and lets the frames
		// play.
		synchronized (view) {
			if (view.loader != this) {
				return;
			}
			DxbView.clearStopped(view);
		}
		
		// invalidate runs on the UI thread through post, since this runs on a worker thread.
		view.post(new InvalidateRunnable(this));
	}
}
