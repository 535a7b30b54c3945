package com.evtaro.desktoppet.common_ui;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.anquao.wedoyr.R;

/**
 * Asks for usage access, which the desktop pet needs to tell when the home screen is in front:
 * "go" watches for the grant, opens the system list and shows a hint over it. The pet page and the
 * settings each own one, with their own cancel, watcher and hint removal.
 */
public abstract class UsageAccessPrompt extends Dialog implements View.OnClickListener {

  protected UsageAccessPrompt(Context context) {
    super(context, R.style.no_titile_dialog);
    setContentView(R.layout.dialog_confirm);
    ((TextView) findViewById(R.id.txt_confirm_title)).setText(R.string.usage_access_title);
    ((TextView) findViewById(R.id.txt_confirm_message)).setText(R.string.usage_access_message);
    findViewById(R.id.btn_confirm_positive).setOnClickListener(this);
  }

  public static boolean granted(Context context) {
    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
        context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
  }

  /** The owner's watcher when it is not watching yet, else null. */
  protected abstract AppOpsManager.OnOpChangedListener newWatcher();

  /** The hint is over the list: the owner removes it on a tap or after a while. */
  protected abstract void onHintShown(WindowManager windowManager, View hint);

  @Override
  public void onClick(View view) {
    Context context = getContext();
    AppOpsManager.OnOpChangedListener watcher = newWatcher();
    if (watcher != null) {
      ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).startWatchingMode(
          AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), watcher);
    }
    context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    dismiss();
    WindowManager windowManager = (WindowManager) context.getApplicationContext()
        .getSystemService(Context.WINDOW_SERVICE);
    View hint = LayoutInflater.from(context).inflate(R.layout.view_usage_access_hint, null);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.type = WindowManager.LayoutParams.TYPE_TOAST;
    params.format = PixelFormat.RGBA_8888;
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    params.gravity = Gravity.BOTTOM;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    windowManager.addView(hint, params);
    onHintShown(windowManager, hint);
  }
}
