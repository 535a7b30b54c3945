/*
 * Feedback form with a contact field and a content field. Two text watchers keep qqValid and
 * contentValid up to date and enable the commit button only when both hold. The draft is saved to
 * the default SharedPreferences on pause and restored on resume, so the text survives leaving the
 * screen.
 */
package com.evtaro.desktoppet.business.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.evtaro.desktoppet.base.SingleActivity;
import com.anquao.wedoyr.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class FeedbackActivity extends SingleActivity {
  // UI相关
  MaterialEditText qqEdit, contentEdit;
  Button commitButton;
  // 变量
  /** QQ号和反馈内容满足条件与否，满足则可以提交 */
  boolean qqValid = false, contentValid = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);
    ((TextView) findViewById(R.id.txt_action_bar_title)).setText("反馈");

    findViewById(R.id.img_action_bar_back).setOnClickListener(new FeedbackBackListener(this));

    qqEdit = (MaterialEditText) findViewById(R.id.edit_feedback_qq);
    contentEdit = (MaterialEditText) findViewById(R.id.edit_feedback_content);
    commitButton = (Button) findViewById(R.id.btn_feedback_commit);

    qqEdit.addTextChangedListener(new FeedbackQqWatcher(this));
    contentEdit.addTextChangedListener(new FeedbackContentWatcher(this));
    commitButton.setOnClickListener(new FeedbackCommitListener(this));
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    // 找回已有的反馈内容
    qqEdit.setText(sp.getString("FEEDBACK_QQ", ""));
    contentEdit.setText(sp.getString("FEEDBACK_CONTENT", ""));
  }

  @Override
  protected void onPause() {
    super.onPause();
    findExisting();
  }

  /**
   * 临时在内存和SP中保留反馈内容，以便下次用
   *
   */
  final void findExisting() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor spEditor = sp.edit();
    spEditor.putString("FEEDBACK_QQ", qqEdit.getText().toString());
    spEditor.putString("FEEDBACK_CONTENT", contentEdit.getText().toString());
    // commit writes synchronously, so the draft is stored before the activity goes away.
    // FeedbackCommitListener also calls this after clearing the fields, which overwrites the draft
    // with empty strings.
    spEditor.commit();
  }
}
