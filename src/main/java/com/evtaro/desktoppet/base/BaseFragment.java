package com.evtaro.desktoppet.base;

import android.app.Fragment;

/**
 * Base of the app's fragment pages.
 */
public abstract class BaseFragment extends Fragment {
}
