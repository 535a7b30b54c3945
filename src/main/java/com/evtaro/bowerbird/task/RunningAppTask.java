/*
 * Records memory use, process name and package for each running process from AppManager. Instant
 * rows also carry the app label and are sent together under task id 7 after the loop. Stored rows
 * leave out the label, go to AppRam and are reported as JsonRecord 4004.
 */
package com.evtaro.bowerbird.task;

import android.content.ContentValues;

import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.message.StatsReporter;
import com.evtaro.bowerbird.task.app.AppManager;
import com.baidu.bair.ext.svc.record.JsonRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class RunningAppTask extends BaseTask {

  @Override
  public final String run(TaskRequest request) {
    String cleanStrategy = request.intent.getStringExtra("cleanStrategy");
    cleanExpiredRecords(cleanStrategy, "AppRam");
    List<AppManager.ProcessInfo> infos = AppManager.getRunningApps(request.context);
    StatsReporter repoter = StatsReporter.ReporterHolder.getInstance();
    new StringBuilder().append("TaskAppRam::run after AppManager.getRunningAppInfo; ").append(infos.toString());
    boolean bMsg = request.intent.getBooleanExtra("IsInstant",false);
    ArrayList<ContentValues> data = new ArrayList<ContentValues>();
    for (AppManager.ProcessInfo info : infos) {
      ContentValues values = new ContentValues();
      values.put("used", info.memory);
      values.put("procname", info.processName);
      values.put("package", info.packageName);
      if(bMsg) {
        // The label goes only into the instant reply; the AppRam row and the record never get it.
        values.put("label", info.label);
        data.add(values);
        continue;
      }
      long sampleTime = request.intent.getLongExtra("SampleTime", new Date().getTime());
      values.put("SampleTime", sampleTime);
      int dataSource = request.intent.getIntExtra("DataSource", 2);
      values.put("DataSource", dataSource);
      BowerDatabase.replace("AppRam", null, values);
      JsonRecord record = new JsonRecord(4004);
      // Slots are set out of order but end up as 2 package, 3 process name and 4 memory, then 5
      // and 6 for time and source.
      record.putIndexed(4, Long.toString(info.memory));
      record.putIndexed(3, info.processName);
      record.putIndexed(2, info.packageName);
      record.putIndexed(5, values.getAsLong("SampleTime").toString());
      record.putIndexed(6, values.getAsLong("DataSource").toString());
      repoter.report(record);
    }
    if(bMsg) {
      long sessionId = request.intent.getLongExtra("com.evtaro.bowerbird.sessionid", 0);
      sendData(new TaskData(7, sessionId, request.messenger, data));      
    }
    return "Success";
  }
}
