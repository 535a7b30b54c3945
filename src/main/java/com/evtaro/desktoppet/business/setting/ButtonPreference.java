/*
 * On a positive close of its dialog, overwrites the account values held by AccountManager with a
 * fixed set of defaults and uploads them. The defaults are a nickname, zeroed counters and a
 * checksum, "0#0" skills and days set to 1.
 */
package com.evtaro.desktoppet.business.setting;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.evtaro.desktoppet.config.AccountManager;

public class ButtonPreference extends DialogPreference {

  public ButtonPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      AccountManager accountUtils = AccountManager.getInstance();
      // When values is null, nothing is reset or uploaded and the confirmation has no effect.
      if (accountUtils.values != null) {
        accountUtils.values.put("nickname", "萌小白");
        accountUtils.values.put("personality", 0);
        accountUtils.values.put("updatetime", 0);
        accountUtils.values.put("Checksum", "0");
        accountUtils.values.put("skills", "0#0");
        accountUtils.values.put("wealthy", 0);
        accountUtils.values.put("days", 1);
        accountUtils.upload();
      }
    }
  }
}
