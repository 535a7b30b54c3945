/*
 * Advances the guide one page per tap on the pet image. Taps past page 5 still raise the counter
 * but change nothing on screen.
 */
package com.evtaro.desktoppet.business.guide;

import android.view.View;

final class NextPageClickListener
    implements android.view.View.OnClickListener
{

    final GuideFragment fragment;

    NextPageClickListener(GuideFragment guidefragment)
    {
        fragment = guidefragment;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.page++;
        if(fragment.page > 5)
            return;
        GuideFragment.showCurrentPage(fragment);
    }
}
