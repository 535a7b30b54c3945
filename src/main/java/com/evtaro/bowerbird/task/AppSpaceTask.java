/*
 * Collects per-package code, data and cache sizes through AppManager, either buffering them for an
 * instant reply or storing and reporting each one. It hands itself to AppManager as the callback
 * in both modes. run saves the sample time, data source and instant flag in fields that onProgress
 * and onFinish read later, so run must come first. Without a request callback it blocks on a
 * WaitSignal for up to 40 seconds. With a request callback it returns Pending and passes each
 * onProgress and onFinish result on to that callback. In instant mode onFinish sends every
 * buffered row in one message.
 */
package com.evtaro.bowerbird.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.message.StatsReporter;
import com.evtaro.bowerbird.task.app.AppManager;
import com.baidu.bair.ext.svc.record.JsonRecord;

import java.util.ArrayList;
import java.util.Date;

public final class AppSpaceTask extends BaseTask implements TaskCallback {

  /**
   * Set only on the non-blocking path; while null, onProgress answers Success and onFinish answers
   * null by itself.
   */
  private TaskCallback pendingCallback = null;
  private long startTime;
  private int dataSource;
  private boolean instant;
  private Messenger messenger;
  private ArrayList data;
  private long sessionId;
  
  /**
   * Status is 0 before the query starts and 1 while waiting, then 0xf0 when woken, 0xf1 on timeout
   * or 0xf2 on interrupt; isWaiting stays true for any value below 0xf0.
   */
  public final class WaitSignal {
    public final Object lock = new Object(); 
    int status = 0;
    public final boolean isWaiting() {
      return status < 0xf0;
    }
  }
  
  @Override
  public final String run(TaskRequest request) {
    startTime = request.intent.getLongExtra("SampleTime", new Date().getTime());
    dataSource = request.intent.getIntExtra("DataSource", 2);
    instant = request.intent.getBooleanExtra("IsInstant",false);
    String cleanStrategy = request.intent.getStringExtra("cleanStrategy");
    cleanExpiredRecords(cleanStrategy, "AppSpace");
    if(instant) {
      // Created only in instant mode, where onProgress appends to it; on the stored path it stays
      // unset.
      data = new ArrayList<ContentValues>();
      this.messenger = request.messenger;
      this.sessionId = request.intent.getLongExtra("com.evtaro.bowerbird.sessionid", 0);
    }
    String status = "Failed";
    if (request.callback == null) {
      Context context = request.context;
      WaitSignal waitSignal = new WaitSignal();
      // block until the space query signals or 40 seconds pass; the query starts under the lock, so
      // its last answer cannot signal before the wait begins
      synchronized (waitSignal.lock) {
        AppManager.getAppSpaceInfos(context, this, waitSignal);
        waitSignal.status = 1;
        long waitStart = System.currentTimeMillis();
        try {
          waitSignal.lock.wait(40000);
          // woken before the 40 s were up: the last package's sizes came in
          waitSignal.status = (System.currentTimeMillis() - waitStart < 40000) ? 0xf0 : 0xf1;
        } catch (InterruptedException e) {
          waitSignal.status = 0xf2; 
          new StringBuilder().append("TaskAppSpace::CallbackStatus::waitSignal exception: ").append(e.getMessage());
          e.printStackTrace();
        }
      }
      // Only 0xf1 counts as a timeout, so an interrupted wait (0xf2) also yields Success; a wake
      // after 12000 ms gives 0xf0 and Success.
      boolean timeout = (waitSignal.status == 0xf1);
      status = timeout ? "TimeOut" : "Success";
    } else {
      pendingCallback = request.callback;
      Context context = request.context;
      AppManager.getAppSpaceInfos(context, this);
      status = "Pending";
    }
    return status;
  }

  @Override
  public final String onFinish(Bundle bundle) {
    if(instant && messenger != null) {
      // Task id 8 is the same id TaskProxy uses to pick this class, so the receiver can tell which
      // sample the rows belong to.
      sendData(new TaskData(8, sessionId, messenger, data));
    }
    return pendingCallback != null ? pendingCallback.onFinish(bundle) : null;
  }

  @Override
  public final String onProgress(Bundle bundle) {
    new StringBuilder().append("TaskAppSpace::taskProgress enter, package:").append(bundle.getString("package"));
    if (bundle != null) {
      ContentValues values = new ContentValues();
      values.put("package", bundle.getString("package"));
      values.put("code", bundle.getLong("code") );
      values.put("data", bundle.getLong("data"));
      values.put("cache", bundle.getLong("cache"));
      if(instant) {
        data.add(values);
      } else {
        values.put("SampleTime", startTime);
        values.put("DataSource", dataSource);
        // Stored rows also carry the sample time and data source captured in run, and the same
        // values fill JsonRecord 4005 slots 6 and 7.
        BowerDatabase.replace("AppSpace", null, values);
        StatsReporter repoter = StatsReporter.ReporterHolder.getInstance();
        JsonRecord record = new JsonRecord(4005);
        record.putIndexed(2, values.getAsString("package"));
        record.putIndexed(3, values.getAsLong("code").toString());
        record.putIndexed(4, values.getAsLong("data").toString());
        record.putIndexed(5, values.getAsLong("cache").toString());
        record.putIndexed(6, values.getAsLong("SampleTime").toString());
        record.putIndexed(7, values.getAsLong("DataSource").toString());
        repoter.report(record);
      }
    }
    return pendingCallback != null ? pendingCallback.onProgress(bundle) : "Success";
  }
}
