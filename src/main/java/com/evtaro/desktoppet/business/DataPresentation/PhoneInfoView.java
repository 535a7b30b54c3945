/*
 * Dashboard fragment with three cards for battery, memory and storage. startLoading shows each
 * card's spinner, disables the cards and requests tasks 1, 2 and 3 from ServiceBridge. onData,
 * keyed by task id, fills the matching card, stores its raw figures in fields, then enables the
 * card and hides its spinner. A click on an enabled card starts PowerActivity, MemoryActivity or
 * StorageActivity with those stored figures as intent extras. Pulling to refresh repeats
 * startLoading, and onDestroyView cancels every handle collected.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtaro.desktoppet.base.BaseFragment;
import com.evtaro.desktoppet.common_ui.PowerChart;
import com.evtaro.desktoppet.database.StatsReader;
import com.evtaro.desktoppet.schedule.RealtimeCache;
import com.evtaro.desktoppet.trigger.TriggerManager;
import com.evtaro.desktoppet.util.ServiceBridge;
import com.anquao.wedoyr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PhoneInfoView extends BaseFragment
  implements SwipeRefreshLayout.OnRefreshListener, ServiceBridge.TaskListener
{
  /**
   * Index 0 is the healthy wording and index 1 the low one; onData picks between them by
   * threshold.
   */
  private static final String[] powerStates = { "电量良好", "电量不足"};
  private static final String[] memoryStates = { "内存充足", "内存不足"};
  private static final String[] storageStates = { "空间充足", "空间不足"};
  private View rootView;
  private SwipeRefreshLayout refreshLayout;
  private ProgressBar powerProgress;
  private ProgressBar memoryProgress;
  private ProgressBar storageProgress;
  private View powerItem;
  private View memoryItem;
  private View storageItem;
  /**
   * Latest figures from onData, read by ItemClickListener when a card is clicked.
   */
  private int powerLevel = 0;
  private int memoryPercent = 0;
  private int storagePercent = 0;
  private int extraPercent = 0;
  private String powerState;
  private String memoryState;
  private String storageState;
  long totalMemory;
  long availMemory;
  long totalStorage;
  long availStorage;
  private String storageTotalText;
  private String storageAvailText;
  /**
   * Handles from every startLoading call, kept so onDestroyView can cancel them.
   */
  private List loadTasks;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.phone_info_frag, container, false);
    View localView = this.rootView;
    // Relies on rootView already being assigned on the line above.
    bindItemClick(R.id.power_item);
    bindItemClick(R.id.memory_item);
    bindItemClick(R.id.storage_item);
    this.refreshLayout = ((SwipeRefreshLayout)localView.findViewById(R.id.info_item_ref));
    this.powerProgress = ((ProgressBar)localView.findViewById(R.id.power_prog));
    this.memoryProgress = ((ProgressBar)localView.findViewById(R.id.memory_prog));
    this.storageProgress = ((ProgressBar)localView.findViewById(R.id.storage_prog));
    this.powerItem = localView.findViewById(R.id.power_item);
    this.memoryItem = localView.findViewById(R.id.memory_item);
    this.storageItem = localView.findViewById(R.id.storage_item);
    this.refreshLayout.setOnRefreshListener(this);
    this.loadTasks = new ArrayList();
    // Needs the progress bars, item views and loadTasks assigned above, since it touches all of
    // them.
    startLoading();
    TriggerManager localTriggerManager = TriggerManager.getInstance();
    // Calls the first registered trigger with the current time, if there is one.
    if (localTriggerManager.triggers.length > 0)
    {
      localTriggerManager.triggers[0].onTime(System.currentTimeMillis());
    }
    return this.rootView;
  }

  private void startLoading()
  {
    this.powerProgress.setVisibility(View.VISIBLE);
    this.memoryProgress.setVisibility(View.VISIBLE);
    this.storageProgress.setVisibility(View.VISIBLE);
    // Cards stay disabled until their own data arrives, so a click can't launch a detail screen
    // with unset figures.
    this.powerItem.setEnabled(false);
    this.memoryItem.setEnabled(false);
    this.storageItem.setEnabled(false);
    // Request ids 1, 2 and 3 are the case labels onData switches on.
    this.loadTasks.add(ServiceBridge.getInstance().request(1, this));
    this.loadTasks.add(ServiceBridge.getInstance().request(2, this));
    this.loadTasks.add(ServiceBridge.getInstance().request(3, this));
  }

  private boolean bindItemClick(int paramInt)
  {
    boolean i = false;
    View localView = this.rootView.findViewById(paramInt);
    if (localView != null)
    {
      localView.setOnClickListener(new ItemClickListener());
      i = true;
    }
    return i;
  }

  @Override
  public final void onRefresh()
  {
    // The swipe spinner is dismissed at once; the per-card spinners shown by startLoading mark the
    // reload instead.
    this.refreshLayout.setRefreshing(false);
    startLoading();
  }

  @Override
  public final void onStart(int paramInt)
  {
  }

  @Override
  public final void onData(List paramList, int paramInt)
  {
    // A null or empty result leaves the card disabled with its spinner showing.
    if ((paramList != null) && (paramList.size() != 0))
    {
      switch (paramInt)
      {
      case 1:
      {
        powerLevel = ((ContentValues)paramList.get(0)).getAsInteger("level").intValue();
        // Strictly above 20 counts as good: 21 selects index 0, while exactly 20 selects index 1.
        String powerState = this.powerState = this.powerLevel > 20 ? powerStates[0] : powerStates[1];
        String powerAvail = "剩余 " + powerLevel + "%";
        // This text comes from today's recorded samples, not from the level just received.
        String powerTime = estimateChargeTime();
        ((TextView)this.rootView.findViewById(R.id.power_state)).setText(powerState);
        ((TextView)this.rootView.findViewById(R.id.power_remainder)).setText(powerAvail);
        ((TextView)this.rootView.findViewById(R.id.power_time)).setText(powerTime);

        this.powerItem.setEnabled(true);
        this.powerProgress.setVisibility(View.GONE);
        break;
      }
      case 2:
        totalMemory = ((ContentValues)paramList.get(0)).getAsLong("total").longValue();
        availMemory = ((ContentValues)paramList.get(0)).getAsLong("avail").longValue();
        // Integer percent of free memory, e.g. 1500 MB free of 4000 MB gives 150000 / 4000 = 37,
        // which at 20 or more picks the healthy wording.
        memoryPercent = (int)(100L * availMemory / totalMemory);
        memoryState = (this.memoryPercent >= 20 ? memoryStates[0] : memoryStates[1]);
        // On API 15 and below the fields are still updated but the card is never enabled, so it
        // stays unclickable with its spinner visible.
        if (Build.VERSION.SDK_INT > 15)
        {
          String memoryState = this.memoryState;
          String memoryAvail = "剩余 " + Formatter.formatFileSize(getActivity(), availMemory) + "（" + memoryPercent + "%）";
          String memoryUsed = "已用 " + Formatter.formatFileSize(getActivity(), totalMemory - availMemory);
          ((TextView)this.rootView.findViewById(R.id.memory_state)).setText(memoryState);
          ((TextView)this.rootView.findViewById(R.id.memory_remainder)).setText(memoryAvail);
          ((TextView)this.rootView.findViewById(R.id.memory_used)).setText(memoryUsed);
          this.memoryItem.setEnabled(true);
          this.memoryProgress.setVisibility(View.GONE);
        }
        break;
      case 3:
        totalStorage = ((ContentValues)paramList.get(0)).getAsLong("total").longValue();
        availStorage = ((ContentValues)paramList.get(0)).getAsLong("avail").longValue();
        // Sizes are formatted here as well so the storage detail screen receives ready-made text.
        storageTotalText = Formatter.formatFileSize(getActivity(), totalStorage);
        storageAvailText = Formatter.formatFileSize(getActivity(), availStorage);
        // Same integer percent as memory: 10 GB free of 64 GB gives 1000 / 64 = 15, which picks
        // the low wording.
        storagePercent = (int)(100L * availStorage / totalStorage);
        // Unlike power, exactly 20 percent still counts as sufficient here and for memory.
        storageState = (this.storagePercent >= 20 ? storageStates[0] : storageStates[1]);

        if (Build.VERSION.SDK_INT > 15)
        {
          String storageState = this.storageState;
          String storageAvail = "剩余 " + Formatter.formatFileSize(getActivity(), availStorage) + "（" + storagePercent + "%）";
          String storageUsed = "已用 " + Formatter.formatFileSize(getActivity(), totalStorage - availStorage);
          TextView localTextView10 = (TextView)this.rootView.findViewById(R.id.storage_state);
          localTextView10.setText(storageState);
          TextView localTextView11 = (TextView)this.rootView.findViewById(R.id.storage_remainder);
          localTextView11.setText(storageAvail);
          TextView localTextView12 = (TextView)this.rootView.findViewById(R.id.storage_used);
          localTextView12.setText(storageUsed);
          this.storageItem.setEnabled(true);
          this.storageProgress.setVisibility(View.GONE);
        }
        break;
      default:
        break;
      }
    }
  }

  @Override
  public final void onTimeout(int paramInt)
  {
  }

  /**
   * Builds the battery time line from stored power samples. Only samples whose date string equals
   * today's yyyy-MM-dd date are kept; each yields its percent and its minute of the day,
   * hour*60+minute, so 14:30 becomes 870. The two lists grow together and stay index-aligned, then
   * are copied into arrays for PowerChart.solveTime, whose result in minutes is split into hours
   * and minutes.
   */
  private static String estimateChargeTime()
  {
    ArrayList localArrayList1 = StatsReader.readRecentPower();
    new StringBuilder("onCreateView: queryRecentPower return size=").append(localArrayList1.size());
    Date localDate = new Date(System.currentTimeMillis());
    String today = new SimpleDateFormat("yyyy-MM-dd").format(localDate);
    ArrayList localArrayList2 = new ArrayList();
    ArrayList localArrayList3 = new ArrayList();
    for (int j = 0; j < localArrayList1.size(); j++)
    {
      if (!((StatsReader.PowerSample)localArrayList1.get(j)).date.equals(today))
        continue;
      StringBuilder localStringBuilder2 = new StringBuilder().append("onCreateView: powerPercent=").append(((StatsReader.PowerSample)localArrayList1.get(j)).percent).append(", min=");
      int m = ((StatsReader.PowerSample)localArrayList1.get(j)).hour * 60;
      localStringBuilder2.append(((StatsReader.PowerSample)localArrayList1.get(j)).minute + m);
      Integer localInteger1 = Integer.valueOf(((StatsReader.PowerSample)localArrayList1.get(j)).percent);
      localArrayList2.add(localInteger1);
      int i1 = ((StatsReader.PowerSample)localArrayList1.get(j)).hour * 60;
      i1 += ((StatsReader.PowerSample)localArrayList1.get(j)).minute;
      Integer localInteger2 = Integer.valueOf(i1);
      localArrayList3.add(localInteger2);
    }
    int[] percents = new int[localArrayList2.size()];
    int[] minutes = new int[localArrayList3.size()];
    for (int i = 0; i < percents.length; i++)
    {
      // Auto-unboxing; both arrays share indexes because both lists grew together in the loop
      // above.
      percents[i] = (Integer)localArrayList2.get(i);
      minutes[i] = (Integer)localArrayList3.get(i);
    }
    int estimate = PowerChart.solveTime(percents, minutes);
    String text;
    // Status 2 in RealtimeCache selects the full-charge wording; any other status shows remaining
    // usable time. Either way 135 minutes renders as 2 hours and 15 minutes.
    if (RealtimeCache.getInstance().status == 2)
    {
      int hours = estimate / 60;
      int mins = estimate % 60;
      text = "预计充满时间：" + hours + "小时" + mins + "分";
    }
    else
    {
      int hours = estimate / 60;
      int mins = estimate % 60;
      text = "可用时间：" + hours + "h" + mins + "m";
    }
    return text;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Cancels every handle gathered across refreshes; a request queued before the service was
    // ready has none.
    for (Iterator localIterator = this.loadTasks.iterator(); localIterator.hasNext(); )
    {
      ServiceBridge.TaskHandle localTaskHandle = (ServiceBridge.TaskHandle)localIterator.next();
      if (localTaskHandle != null)
        localTaskHandle.cancel();
    }
  }

  protected final class ItemClickListener
    implements View.OnClickListener
  {
    @Override
    public final void onClick(View paramView)
    {
      // Each card passes its current figures under the extra keys that PowerActivity and
      // MemoryActivity read, using the values from the latest onData for that card.
      switch (paramView.getId())
      {
      case R.id.power_item:
      {
        Intent localIntent1 = new Intent(PhoneInfoView.this.getActivity(), PowerActivity.class);
        localIntent1.putExtra("datapresentation.phoneinfo.percent", PhoneInfoView.this.powerLevel);
        localIntent1.putExtra("datapresentation.phoneinfo.titlewording", PhoneInfoView.this.powerState);
        PhoneInfoView.this.startActivity(localIntent1);
        break;
      }
      case R.id.memory_item:
      {
        Intent localIntent2 = new Intent(PhoneInfoView.this.getActivity(), MemoryActivity.class);
        localIntent2.putExtra("datapresentation.phoneinfo.percent", PhoneInfoView.this.memoryPercent);
        localIntent2.putExtra("datapresentation.phoneinfo.titlewording", PhoneInfoView.this.memoryState);
        localIntent2.putExtra("datapresentation.phoneinfo.total", PhoneInfoView.this.totalMemory);
        localIntent2.putExtra("datapresentation.phoneinfo.avail", PhoneInfoView.this.availMemory);
        PhoneInfoView.this.startActivity(localIntent2);
        break;
      }
      case R.id.storage_item:
      {
        Intent localIntent3 = new Intent(PhoneInfoView.this.getActivity(), StorageActivity.class);
        localIntent3.putExtra("datapresentation.phoneinfo.percent", PhoneInfoView.this.storagePercent);
        localIntent3.putExtra("datapresentation.phoneinfo.titlewording", PhoneInfoView.this.storageState);
        localIntent3.putExtra("datapresentation.phoneinfo.total", PhoneInfoView.this.totalStorage);
        localIntent3.putExtra("datapresentation.phoneinfo.avail", PhoneInfoView.this.availStorage);
        // Pre-formatted size strings travel under their own keys in addition to the raw byte
        // counts.
        localIntent3.putExtra("storageTotal", PhoneInfoView.this.storageTotalText);
        localIntent3.putExtra("storageAvail", PhoneInfoView.this.storageAvailText);
        PhoneInfoView.this.startActivity(localIntent3);
        break;
      }
      default:
        break;
      }
    }
  }
}
