/*
 * Handles keys on the non-cancelable loading dialog: Back dismisses it and finishes the whole
 * activity. Every key is consumed, so that is the only way for the user to leave while a claim is
 * in progress.
 */
package com.evtaro.desktoppet.business.mission;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final MissionAdapter adapter;

    DialogKeyListener(MissionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            adapter.dialog.dismiss();
            adapter.activity.finish();
        }
        return true;//按键在这里处理掉，不交给上一层
    }
}
