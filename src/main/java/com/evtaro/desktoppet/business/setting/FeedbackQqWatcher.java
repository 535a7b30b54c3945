/*
 * Counterpart of FeedbackContentWatcher for the contact field: recomputes qqValid on each edit and
 * sets the commit button from both flags. Unlike the content check, a field made only of spaces
 * counts as valid here.
 */
package com.evtaro.desktoppet.business.setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.anquao.wedoyr.R;

final class FeedbackQqWatcher implements TextWatcher {
  final FeedbackActivity activity;

  FeedbackQqWatcher(FeedbackActivity t) {
    activity = t;
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Valid only when the field is non-empty and the field's character count is valid. Enabling the button also
   * needs contentValid.
   */
  public final void afterTextChanged(Editable s) {
    // Cleared first so the else branch leaves it false; contentValid keeps whatever the other
    // watcher last set.
    activity.qqValid = false;
    if (s.length() != 0 && activity.qqEdit.isCharactersCountValid()) {
      activity.qqValid = true;
      // qqValid is always true at this point, so the button state depends on contentValid alone.
      if (activity.qqValid && activity.contentValid) {
        activity.commitButton.setEnabled(true);
        activity.commitButton.setBackgroundDrawable(
            activity.getResources().getDrawable(R.drawable.feedback_commit_positive));
      } else {
        activity.commitButton.setEnabled(false);
        activity.commitButton.setBackgroundDrawable(
            activity.getResources().getDrawable(R.drawable.feedback_commit_negative));
      }
    } else {
      activity.commitButton.setEnabled(false);
      activity.commitButton.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.feedback_commit_negative));
    }
  }
}
