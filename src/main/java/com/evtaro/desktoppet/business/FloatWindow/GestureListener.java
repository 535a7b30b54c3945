/*
 * Interprets gestures on the pet window: a scroll drags the overlay, a confirmed single tap
 * advances the pet's state, and a double tap opens SceneActivity. Each tap records an action with
 * StatusManager, starts mission 20 if it is not done, and counts the click for ReportManager.
 * Because FloatWindowView.onTouchEvent has already turned most states into IDLE by the time a tap
 * is confirmed, the IDLE and SPIT_OUT cases are the ones taps usually reach.
 */
package com.evtaro.desktoppet.business.FloatWindow;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.business.counter.PersistentCounter;
import com.evtaro.desktoppet.business.mission.Mission;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.util.ReportManager;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final FloatWindowView view;

	GestureListener(FloatWindowView view)
	{
		super();
		this.view = view;
	}
	@Override
	public final boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY)
	{
		if(this.view.state != FloatWindowView.State.DRAGGING)
		    this.view.enterDragging();
		// The new position is the raw pointer position minus the touch offset inside the view, so
		// the spot under the finger stays put; a raw x of 500 with a down x of 40 gives 460.
		view.layoutParams.x = (int)(move.getRawX() - down.getX());
		view.layoutParams.y = (int)(move.getRawY() - down.getY());
		view.windowManager.updateViewLayout(view, view.layoutParams);
		return true;
	}
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event)
	{
		StatusManager.getInstance().recordAction();
		Mission mission = Mission.getMission(20);
		if(mission != null) {
			if(!mission.isDone())
				mission.startProgressThread();
		}

		ReportManager r = ReportManager.getInstance();
		Context c = view.getContext();
		// The click counter is made on the first tap and then kept in ReportManager.
		if(r.clickFloatWindow == null)
			r.clickFloatWindow = new PersistentCounter(c, "click_float_window");
		if(r.clickFloatWindow.incrementAndCheck())
			r.reportClickFloatWindow(c);
		
		switch(view.state)
		{
			// With no statuses queued, IDLE hides the pet and plays a random action; with some
			// queued, it goes PENDING and marks itself ready.
			case FloatWindowView.State.IDLE: {
				if(!FloatWindowView.hasQueuedTasks())
				{
					StatusManager.getInstance().setReady(Boolean.valueOf(false));
					view.state = FloatWindowView.State.HIDDEN;
					view.spitStartMs = System.currentTimeMillis();
			    	view.performAction();
					
				} else
				{
					view.setPendingState();
				}
				break;
			}
			// Shows the stored wording in the form chosen by spitting, moves to SPIT_IN and asks
			// StatusManager to stop.
			case FloatWindowView.State.SPIT_OUT: {
				 if(!view.spitting)
				 view.showSpeech(view.actionText);
				 else
				 view.showSpitBubble(view.actionText);
				 view.state = FloatWindowView.State.SPIT_IN;
				 view.actionStartMs =  System.currentTimeMillis();
				 StatusManager.getInstance().requestStop();
				 break;
			}
			case FloatWindowView.State.HIDDEN: {
				view.performAction();
				StatusManager.getInstance().setReady(Boolean.valueOf(false));
				view.state = FloatWindowView.State.HIDDEN;
				view.spitStartMs = System.currentTimeMillis();
				break;
			}
			// Finishes the current status; if more are queued, SPEAKING lets the next message 2
			// show its wording at once, otherwise another random action plays.
			case FloatWindowView.State.SPIT_IN: {
				StatusManager.getInstance().finishCurrentStatus();
				if (FloatWindowView.hasQueuedTasks()) {
					view.state = FloatWindowView.State.SPEAKING;
					StatusManager.getInstance().setReady(true);
				} else {
					StatusManager.getInstance().setReady(false);
					view.state = FloatWindowView.State.HIDDEN;
					view.spitStartMs = System.currentTimeMillis();
			    	view.performAction();
				}
				break;
			}
			case FloatWindowView.State.RESET: {
				view.resetToIdle();
				break;
			}
			case FloatWindowView.State.PLAYING: {
				view.resetToIdle();
				break;
			}
			default:
				break;
		}
		return true;
	}
	@Override
	public final boolean onDoubleTap(MotionEvent event)
	{
    	Intent intent = new Intent(view.getContext(), SceneActivity.class);
    	intent.setFlags(270532608);
    	view.getContext().startActivity((intent));
		return true;
	}
};
