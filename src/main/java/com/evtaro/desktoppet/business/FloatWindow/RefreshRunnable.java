/*
 * Puts the pet back into its default pose through playDefaultAnim when it is run.
 */
package com.evtaro.desktoppet.business.FloatWindow;

final class RefreshRunnable implements Runnable {
	final FloatWindowView view;
	RefreshRunnable(FloatWindowView view)
	{
        this.view = view;
	}

	@Override
	public final void run()
	{
       view.playDefaultAnim();
	}
}
