/*
 * Sends both field values through ReportManager, then clears the fields and saves the now-empty
 * draft so it is not restored. It then closes the screen and shows a success toast.
 */
package com.evtaro.desktoppet.business.setting;

import android.view.View;
import android.widget.Toast;

import com.evtaro.desktoppet.util.ReportManager;
import com.anquao.wedoyr.R;

final class FeedbackCommitListener implements View.OnClickListener {
  final FeedbackActivity activity;

  FeedbackCommitListener(FeedbackActivity t) {
    activity = t;
  }

  public final void onClick(View v) {
    ReportManager.getInstance().report(
        1201,
        2,
        "1",
        activity.qqEdit.getText().toString(),
        "2",
        activity.contentEdit.getText().toString());

    // Clearing the fields fires the watchers, which disable the commit button before the activity
    // closes.
    activity.qqEdit.setText("");
    activity.contentEdit.setText("");

    activity.findExisting();
    activity.finish();

    Toast.makeText(activity, R.string.feedback_commit_success, Toast.LENGTH_SHORT).show();
  }
}
