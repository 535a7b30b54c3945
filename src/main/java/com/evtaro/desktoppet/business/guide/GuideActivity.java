/*
 * Hosts the guide fragment and acts as its listener: when the fragment calls findExisting, the
 * activity finishes.
 */
package com.evtaro.desktoppet.business.guide;

import android.os.Bundle;

import com.evtaro.desktoppet.base.BaseActivity;
import com.anquao.wedoyr.R;

public class GuideActivity extends BaseActivity
    implements GuideListener
{

    public GuideActivity()
    {
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_guide);
    }

    @Override
    public final void findExisting()
    {
        finish();
    }

    @Override
    protected void onResume()
    {
        // On each resume, the fragment from the layout gets this activity as its listener, which
        // SkipClickListener calls to close the guide.
        super.onResume();
        ((GuideFragment)getFragmentManager().findFragmentById(R.id.fragment_guide)).listener = this;
    }
}
