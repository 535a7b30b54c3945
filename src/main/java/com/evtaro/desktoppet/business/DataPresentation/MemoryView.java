/*
 * Shows how much memory installed apps use, as a top-ten list plus app and system percentages.
 * onCreateView requests task 7 from ServiceBridge and fills the header from the MemoryActivity
 * fields. onData turns each delivered row into an AppUsage with formatted size and package icon,
 * stages them in apps and posts a message. UpdateHandler then sorts, totals and trims them, sets
 * the bar and percentages, and installs a fresh AppAdapter, clearing apps once it has consumed
 * them.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtaro.bowerbird.task.system.SystemInfo;
import com.evtaro.desktoppet.base.BaseFragment;
import com.evtaro.desktoppet.util.ServiceBridge;
import com.anquao.wedoyr.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MemoryView extends BaseFragment
  implements ServiceBridge.TaskListener
{
  AppAdapter adapter;
  ListView appList;
  private TextView sysTotalView;
  private PackageManager packageManager;
  private ServiceBridge.TaskHandle loadTask;
  /**
   * Staging list filled by onData and emptied by UpdateHandler after each batch.
   */
  private List apps = new ArrayList();
  private TextView appTotalView;
  private WeakReference activityRef;
  private ProgressBar progressBar;
  private StopAppListener stopListener = new StopAppListener();
  /**
   * Created with the fragment, so its messages are handled on the looper of the thread that
   * constructed it; onData posts here instead of touching the list views itself.
   */
  private Handler updateHandler = new UpdateHandler();

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_memory, null, false);
    this.loadTask = ServiceBridge.getInstance().request(7, this);
    this.appList = ((ListView)localView.findViewById(R.id.data_list));
    this.activityRef = new WeakReference((MemoryActivity)getActivity());
    MemoryActivity localMemoryActivity = (MemoryActivity)this.activityRef.get();
    this.packageManager = localMemoryActivity.getPackageManager();
    TextView localTextView1 = (TextView)localView.findViewById(R.id.memory_title);
    TextView localTextView2 = (TextView)localView.findViewById(R.id.memory_percent);
    this.appTotalView = ((TextView)localView.findViewById(R.id.app_total));
    this.sysTotalView = ((TextView)localView.findViewById(R.id.sys_total));
    this.progressBar = ((ProgressBar)localView.findViewById(R.id.memory_progress));
    // Falls back to a fixed wording when the intent carried none; percent defaults to 100 in
    // MemoryActivity.
    localTextView1.setText((localMemoryActivity.titleWording != null ? localMemoryActivity.titleWording : "内存充足") + " 剩余" + localMemoryActivity.percent + "%");
    localTextView2.setText(Integer.toString(localMemoryActivity.percent));
    return localView;
  }

  @Override
  public final void onStart(int paramInt)
  {
  }

  /**
   * Resolves an installed package's icon; an unknown package logs the exception and yields null.
   */
  private Drawable loadAppIcon(String packageName)
  {
    Drawable localObject = null;
    try
    {
      localObject = this.packageManager.getApplicationInfo(packageName, 0).loadIcon(this.packageManager);
      return localObject;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
    return null;
  }

  @Override
  public final void onData(List data, int paramInt)
  {
    // Drops the batch when the fragment isn't shown or its activity is finishing, so nothing is
    // staged for a screen that is going away.
    if ((data != null) && (isVisible()) && (!getActivity().isFinishing()))
    {
      Iterator localIterator = data.iterator();
      while (localIterator.hasNext())
      {
        ContentValues localContentValues = (ContentValues)localIterator.next();
        String  appName  = localContentValues.getAsString("label");
        // Rows need "label", "used" and "package"; used is both formatted for display and kept raw
        // for summing.
        String  used  =   Formatter.formatFileSize(getActivity(), localContentValues.getAsLong("used").longValue());
        Drawable appIcon   = loadAppIcon(localContentValues.getAsString("package"));
        AppUsage localAppUsage = new AppUsage(appName, used, appIcon, localContentValues.getAsLong("used").longValue());
        this.apps.add(localAppUsage);
      }
      Message localMessage = new Message();
      localMessage.what = 1;
      this.updateHandler.sendMessage(localMessage);
    }
  }

  @Override
  public final void onTimeout(int paramInt)
  {
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    if (this.loadTask != null)
      this.loadTask.cancel();
  }

  /**
   * Array-backed adapter for the app rows, reusing recycled row views through a ViewHolder stored
   * in each view's tag.
   */
  public final class AppAdapter extends ArrayAdapter
  {
    private int layoutId = R.layout.app_ram_item;

    public AppAdapter(Context paramContext, List paramList)
    {
      super(paramContext, R.layout.app_ram_item, paramList);
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      MemoryView.AppUsage localObject = (MemoryView.AppUsage)getItem(paramInt);
      ViewHolder viewHolder;
      if (paramView == null)
      {
        paramView = LayoutInflater.from(getContext()).inflate(this.layoutId, null);
        viewHolder = new ViewHolder();
        viewHolder.icon = ((ImageView)paramView.findViewById(R.id.app_icon));
        viewHolder.label = ((TextView)paramView.findViewById(R.id.app_label));
        viewHolder.usedText = ((TextView)paramView.findViewById(R.id.app_used));
        viewHolder.stopButton = ((Button)paramView.findViewById(R.id.btn_stop_app));
        paramView.setTag(viewHolder);
      }
      else
      {
        viewHolder = (ViewHolder)paramView.getTag();
      }
      // Icons are only set when one was found for the package.
      if (localObject.icon != null)
      {
        viewHolder.icon.setImageDrawable(localObject.icon);
      }
      viewHolder.label.setText(localObject.label);
      viewHolder.usedText.setText(localObject.usedText);
      // Every row shares one listener, so the button does the same thing whichever app it sits
      // beside.
      viewHolder.stopButton.setOnClickListener(MemoryView.this.stopListener);
      return paramView;
    }

    final class ViewHolder
    {
      ImageView icon;
      TextView label;
      TextView usedText;
      Button stopButton;
    }
  }

  public final class AppUsage
  {
    Drawable icon;
    String label;
    String usedText;
    long usedBytes;

    public AppUsage(String label, String usedText, Drawable icon, long usedBytes)
    {
      this.label = label;
      this.usedText = usedText;
      this.icon = icon;
      this.usedBytes = usedBytes;
    }
  }

  final class StopAppListener
    implements View.OnClickListener
  {
    StopAppListener()
    {
    }

    @Override
    public final void onClick(View paramView)
    {
      // Opens the system application settings list rather than a page for one particular app.
      Intent localIntent = new Intent("android.settings.APPLICATION_SETTINGS");
      MemoryView.this.startActivity(localIntent);
    }
  }

  protected final class UpdateHandler extends Handler
  {
    protected UpdateHandler()
    {
    }

    @Override
    public final void handleMessage(Message message)
    {
      super.handleMessage(message);
      if (message.what == 1)
      {
        // Ordering comes from MemoryItemComparator, so the ten rows kept below are its first ten.
        Collections.sort(MemoryView.this.apps, new MemoryItemComparator(this));
        List localObject = new ArrayList(10);
        int i = MemoryView.this.apps.size();
        long l = 0L;
        // show the first ten entries, but sum the usage of all of them
        for (int j = 0; j < i; j++)
        {
          if (j < 10)
            ((List)localObject).add(MemoryView.this.apps.get(j));
          l += ((AppUsage)MemoryView.this.apps.get(j)).usedBytes;
        }
        // Emptied so the next onData batch starts fresh instead of being added to this one.
        MemoryView.this.apps.clear();
        MemoryActivity localMemoryActivity = (MemoryActivity)MemoryView.this.activityRef.get();
        // App share of total memory, truncated to an int: apps using 300 MB out of 2000 MB total
        // give 300*100/2000 = 15.
        int k = (int)(l * 100L / localMemoryActivity.total);
        MemoryView.this.appTotalView.setText("APP " + k + "%");
        MemoryView.this.progressBar.setProgress(k);
        SystemInfo.getAvailableMemory(localMemoryActivity);
        // System share is what remains after apps and free memory: with k = 15 and percent = 40
        // free, 100 - 15 - 40 = 45.
        int n = 100 - k - localMemoryActivity.percent;
        MemoryView.this.sysTotalView.setText("系统 " + n + "%");
        // Secondary progress marks all used memory (100 - 40 = 60 in the same example) and is
        // drawn behind the app share set above.
        MemoryView.this.progressBar.setSecondaryProgress(100 - localMemoryActivity.percent);
        // A new adapter is built per batch over the trimmed copy, so clearing apps above doesn't
        // affect what's shown.
        MemoryView.this.adapter = new MemoryView.AppAdapter(MemoryView.this.getActivity(), (List)localObject);
        MemoryView.this.appList.setAdapter(MemoryView.this.adapter);
      }
    }
  }
}
