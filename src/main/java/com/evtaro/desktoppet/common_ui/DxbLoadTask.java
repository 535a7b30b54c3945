/*
 * Fills a DxbView's pending frames, offset, repeat count and callback in the background, then
 * calls setAniChange(true) so the view can swap them in. It first waits for an earlier loader
 * thread to end, then fetches an SVG through SvgCache for each entry of view.frames, skipping
 * nulls.
 */
package com.evtaro.desktoppet.common_ui;

import android.content.Context;

import com.evtaro.desktoppet.main.SvgCache;
import com.caverock.androidsvg.SVG;

import java.util.Iterator;

final class DxbLoadTask implements Runnable {

	final DxbView view;
	final int startFrame;
	final String source;
	final Context context;
	final Thread previousThread;
	final DxbView.Offset offset;
	final int repeat;
	final DxbView.AnimationCallback frameCallback;
	
	DxbLoadTask(DxbView view, Thread previousThread, int startFrame, String source, Context context,
			DxbView.Offset offset, int repeat, DxbView.AnimationCallback frameCallback) {
		this.view = view;
		this.previousThread = previousThread;
		this.startFrame = startFrame;
		this.source = source;
		this.context = context;
		this.offset = offset;
		this.repeat = repeat;
		this.frameCallback = frameCallback;
	}
	
	@Override
	public final void run() {
		if(previousThread != null) {
			// Polls every 16 ms on view.thread's monitor, which wait needs to hold; an interrupt
			// is only printed and polling goes on.
			while(previousThread.isAlive()) {
		    	synchronized (view.thread) {
	    			try {
						view.thread.wait(16L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		    }		
		}
		
		view.pendingDrawables.clear();
		
		for (Iterator iterator = view.frames.iterator(); iterator.hasNext();) {
			Integer frame = (Integer) iterator.next();
			
			// An interrupted view.thread ends the load before setAniChange, so this task never
			// offers a cancelled load for swapping.
			if(view.thread.isInterrupted()) {
				return;
			}
			
			String path = null;
			// A path is built only when startFrame is 0; otherwise SvgCache gets a null path.
			if (startFrame == 0) {
				int newIndex = frame - startFrame;
				path = DxbView.frameFileName(source, newIndex);
			}
			
			SVG svg = SvgCache.getSvg(context, frame, path);
			if(svg != null) {				
				view.pendingDrawables.add(svg);
			}
		}
		
		view.pendingOffset = view.computeOffset(offset);
		view.pendingFrame = repeat;
		view.pendingCallback = frameCallback;
		view.setAniChange(true);
	}
}
