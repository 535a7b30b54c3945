/*
 * Callback that delivers one output Bundle to whoever implements it.
 */
package com.evtaro.desktoppet.schedule;

import android.os.Bundle;

public interface BundleCallback {
    public void onResult(Bundle output);
}
