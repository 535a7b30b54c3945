/*
 * Dialog preference for editing a name. When the dialog opens, it finds the edit and warning
 * views, starts watching the text and keeps OK disabled until the input passes Utils.isValidName.
 * Input is cut to 10 characters as it is typed. On a positive close the text is persisted and
 * shown as the title.
 */
package com.evtaro.desktoppet.business.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.anquao.wedoyr.R;
import com.evtaro.desktoppet.util.Utils;

public class BayNamePreference extends DialogPreference implements TextWatcher {

  /**
   * These fields are filled only in showDialog, so afterTextChanged and onDialogClosed rely on the
   * dialog having been shown first.
   */
  private EditText nameEdit;
  private TextView warnText;

  private Button positiveButton;

  protected BayNamePreference() {
    super(null);
  }

  public BayNamePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      // Saved under this preference's key; the title then mirrors the saved name.
      persistString(nameEdit.getText().toString());
      setTitle(nameEdit.getText());
    }
  }

  @Override
  protected void showDialog(Bundle state) {
    super.showDialog(state);
    nameEdit = (EditText) this.getDialog().findViewById(R.id.edit_preference_bayminname);
    warnText = (TextView) this.getDialog().findViewById(R.id.txt_preference_bayminname_warn);
    nameEdit.addTextChangedListener(this);
    positiveButton = ((AlertDialog) this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    // OK starts disabled even if the dialog opens with text in it; it becomes enabled only after
    // an edit passes validation.
    positiveButton.setEnabled(false);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {

    String nameValue = s.toString();
    // Example: pasting 12 characters keeps the first 10. The setText call fires this watcher again
    // with the 10-character text, and the cursor is moved to the end.
    if (nameValue.length() > 10) {
      nameValue = nameValue.substring(0, 10);
      nameEdit.setText(nameValue);
      nameEdit.setSelection(10);
    }
    if (Utils.isValidName(nameValue)) {
      positiveButton.setEnabled(true);
      warnText.setVisibility(View.GONE);
    } else {
      positiveButton.setEnabled(false);
      warnText.setVisibility(View.VISIBLE);
    }

    new StringBuilder("afterTextChanged the text is ").append(s.toString());
  }
}
