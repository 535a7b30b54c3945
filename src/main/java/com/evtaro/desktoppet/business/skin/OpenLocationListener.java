/*
 * Handles dismissal of the dialog saying no location is set: it starts LocateActivity from the
 * skill screen that the given adapter holds.
 */
package com.evtaro.desktoppet.business.skin;

import android.content.Intent;

import com.evtaro.desktoppet.business.location.LocateActivity;
import com.evtaro.desktoppet.common_ui.CustomAlertDialog;

final class OpenLocationListener implements CustomAlertDialog.DismissListener {
    final SkinActivity.SkillAdapter activity;

    OpenLocationListener(SkinActivity.SkillAdapter activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        Intent intent = new Intent(activity.activity, LocateActivity.class);
        activity.activity.startActivity(intent);
    }
}
