/*
 * Settings row that checks for, downloads and installs updates. onCreateView creates the
 * UpdateManager and binds it to an UpdateHandler, whose messages set the version label text and
 * trigger the next step: code 5 starts downloadUpdate and code 9 runs installUpdate. A click first
 * reads the network priority; unless it is 2, the user is asked before checkUpdate runs.
 */
package com.evtaro.desktoppet.business.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtaro.desktoppet.update.UpdateManager;
import com.anquao.wedoyr.R;
import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.impl.svc.services.ServiceManager;

/** 需要首先初始化 upgrader */
public class TextPreference extends Preference {

  private Context context;
  /**
   * Package-private so ConfirmUpgradeClickListener can reach it. It is null until onCreateView
   * runs, which must happen before onClick or either listener uses it.
   */
  UpdateManager upgrader;
  private Handler updateHandler;
  private View parentView;

  public TextPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    // 1.获取context
    this.context = context;
    // 2.为当前的Preference设置自定义的布局文件
    setLayoutResource(R.layout.text_preference);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    parentView = parent;
    // Each onCreateView call replaces both the manager and the handler.
    upgrader = new UpdateManager();
    updateHandler = new UpdateHandler();
    upgrader.init(updateHandler);
    return super.onCreateView(parent);
  }

  @Override
  protected void onClick() {
    super.onClick();
    BairServiceHelper.InstanceHolder.getInstance();
    // 如果当前不在连接wifi的节点上，那么跳出对话框提醒用户手动处理
    int networkType = ServiceManager.SingletonHolder.getInstance().getNetMonitorService().getPriority();
    // A priority of 2 goes straight to checkUpdate; any other value shows a confirm dialog wired
    // to the two listeners.
    if (networkType != 2) {
      new AlertDialog.Builder(context).setTitle("现在处于非wifi状态，是否继续升级")
          .setPositiveButton("继续升级", new ConfirmUpgradeClickListener(this))
          .setNegativeButton("取消", new CancelClickListener(this)).show();
    } else {
      upgrader.checkUpdate();
    }
  }

  final class UpdateHandler extends Handler {
    @Override
    public final void handleMessage(final Message msg) {
      // Label lookups go through parentView, the parent group saved in onCreateView. Codes 4 and 8
      // both show the failure text, and codes not listed are ignored.
      switch (msg.what) {
        case 2:
          ((TextView) parentView.findViewById(R.id.txt_setting_version_exist)).setText("检测中");
          break;
        case 5:
          ((TextView) parentView.findViewById(R.id.txt_setting_version_exist)).setText("升级中");
          upgrader.downloadUpdate();
          break;
        case 10:
          ((TextView) parentView.findViewById(R.id.txt_setting_version_exist)).setText("版本为最新");
          break;
        case 4:
          ((TextView) parentView.findViewById(R.id.txt_setting_version_exist)).setText("更新失败");
          break;
        case 8:
          ((TextView) parentView.findViewById(R.id.txt_setting_version_exist)).setText("更新失败");
          break;
        case 9:
          ((TextView) parentView.findViewById(R.id.txt_setting_version_exist)).setText("新版本");
          upgrader.installUpdate();
          break;
        default:
          break;
      }
    }
  }
}
