/*
 * Shows a storage summary and a per-type storage list inside the hosting StorageActivity.
 * onCreateView copies the activity's percent, wording and total and available strings into the
 * header and progress bar. It then attaches an adapter built around this fragment and asks
 * ServiceBridge for task 5. Each onData call turns the delivered ContentValues rows into
 * StorageItem entries appended to items and refreshes the adapter, and onDestroyView cancels the
 * pending task.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtaro.desktoppet.util.ServiceBridge;
import com.anquao.wedoyr.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InternalStorageView extends android.app.Fragment
  implements ServiceBridge.TaskListener
{
  private BaseAdapter adapter;
  private ListView listView;
  private ServiceBridge.TaskHandle loadTask;
  /**
   * Rows delivered by task 5; they are only ever appended to, so repeated onData calls accumulate.
   */
  List items;

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_storage, null, false);
    // Created before the adapter and the request so onData always has a list to append to.
    this.items = new ArrayList();
    StorageActivity localStorageActivity = (StorageActivity)getActivity();
    ((TextView)localView.findViewById(R.id.txt_storage_remain_percentage)).setText("" + localStorageActivity.percent);
    ((TextView)localView.findViewById(R.id.txt_storage_desc)).setText(localStorageActivity.titleWording);
    ((TextView)localView.findViewById(R.id.txt_storage_all)).setText("共" + localStorageActivity.storageTotal);
    ((TextView)localView.findViewById(R.id.txt_storage_remain)).setText("剩余" + localStorageActivity.storageAvail);
    ((ProgressBar)localView.findViewById(R.id.progress_internal_storage)).setProgress(localStorageActivity.percent);
    this.listView = ((ListView)localView.findViewById(R.id.list_storage));
    this.adapter = new InternalStorageAdapter(this);
    this.listView.setAdapter(this.adapter);
    // The returned handle is kept only so onDestroyView can cancel the request.
    this.loadTask = ServiceBridge.getInstance().request(5, this);
    return localView;
  }

  @Override
  public final void onStart(int paramInt)
  {
  }

  @Override
  public final void onData(List paramList, int paramInt)
  {
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      ContentValues localContentValues = (ContentValues)localIterator.next();
      // Each row must carry a "size" and a "type"; a row without a size fails at the unboxing
      // here.
      long l = localContentValues.getAsLong("size").longValue();
      this.items.add(new StorageItem(localContentValues.getAsString("type"), l));
    }
    this.adapter.notifyDataSetChanged();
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

  final class StorageItem
  {
    public String type;
    public String sizeText;
    public int percent;

    public StorageItem(String paramString, long paramLong)
    {
      this.type = paramString;
      // The size is turned into display text once, using the activity as context, so the fragment
      // must be attached when onData runs.
      this.sizeText = Formatter.formatFileSize(InternalStorageView.this.getActivity(), paramLong);
      this.percent = 80;
    }
  }
}
