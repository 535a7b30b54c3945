/*
 * Callback GuideFragment uses when the final page's image is tapped.
 */
package com.evtaro.desktoppet.business.guide;

public interface GuideListener
{
    public abstract void findExisting();
}
