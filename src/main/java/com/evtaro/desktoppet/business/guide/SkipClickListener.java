/*
 * Forwards a tap on the last page's image to the fragment's listener; with no listener set, the
 * tap does nothing.
 */
package com.evtaro.desktoppet.business.guide;

import android.view.View;

final class SkipClickListener
    implements android.view.View.OnClickListener
{

    final GuideFragment fragment;

    SkipClickListener(GuideFragment guidefragment)
    {
        fragment = guidefragment;
    }

    @Override
    public final void onClick(View view)
    {
        if(fragment.listener != null)
            fragment.listener.findExisting();
    }
}
