/*
 * Copies the app's private bowerbird.db database file to the root of external storage, under the
 * same name, each time its button is clicked.
 */
package com.evtaro.bowerbirdut.wind;

import android.os.Environment;
import android.view.View;

final class CopyDbButtonListener implements View.OnClickListener {

    final UTActivity activity;

    CopyDbButtonListener(final UTActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        UTActivity.copyFile(activity.getDatabasePath("bowerbird.db").getAbsolutePath(), Environment.getExternalStorageDirectory().toString() + "/bowerbird.db");
    }
}
