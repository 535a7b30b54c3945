/*
 * Recomputes contentValid on every edit of the content field and sets the commit button's enabled
 * state and background to match. Content counts only if it is non-empty, within the field's
 * character-count limits and not made up solely of spaces and newlines. The button turns on only
 * if qqValid also holds.
 */
package com.evtaro.desktoppet.business.setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.anquao.wedoyr.R;

final class FeedbackContentWatcher implements TextWatcher {
  final FeedbackActivity activity;

  FeedbackContentWatcher(FeedbackActivity t) {
    activity = t;
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  public final void afterTextChanged(Editable s) {
    // Reset first so that every exit below leaves the flag false unless it is set again.
    activity.contentValid = false;
    int length = s.length();
    if (s.length() != 0 && activity.contentEdit.isCharactersCountValid()) {
      boolean justVoid = true;
      for (int i = 0; i < length; i++) {
        char c = s.charAt(i);
        // Only ' ' and '\n' are treated as blank; tabs and other whitespace count as real content.
        // Example: "  \n " disables the button, while " a" does not.
        if (c != ' ' && c != '\n') {
          justVoid = false;
          break;
        }
      }
      // 检测一下是不是全是空格或者换行——不是。否则按钮不可用
      if (justVoid) {
        activity.commitButton.setEnabled(false);
        activity.commitButton.setBackgroundDrawable(
            activity.getResources().getDrawable(R.drawable.feedback_commit_negative));
        return;
      }
      activity.contentValid = true;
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
