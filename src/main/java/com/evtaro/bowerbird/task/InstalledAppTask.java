/*
 * Records label, package, version, signature summary and uid for each installed app from
 * AppManager. In instant mode the rows are collected and, if a Messenger was given, sent under
 * task id 6. Otherwise each row is stored in AppBase and reported as JsonRecord 4003. The whole
 * body runs inside a NullPointerException handler, so run returns Success whatever happens.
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

public final class InstalledAppTask extends BaseTask {

  @Override
  public final String run(TaskRequest request) {
    try {
      // The app list is fetched before expired AppBase rows are cleaned, so a null list or a
      // failing query also skips the cleanup.
      List<AppManager.AppInfo> apps = AppManager.getInstalledApps(request.context);
      new StringBuilder().append("TaskAppBase::run AppManager.queryInstalledAppBaseInfo return ").append(apps.toString());
      String cleanStrategy = request.intent.getStringExtra("cleanStrategy");
      cleanExpiredRecords(cleanStrategy, "AppBase");
      boolean bMsg = request.intent.getBooleanExtra("IsInstant",false);
      ArrayList<ContentValues> data = new ArrayList<ContentValues>();
      StatsReporter reporter = StatsReporter.ReporterHolder.getInstance();
      for (AppManager.AppInfo app : apps) {
        ContentValues values = new ContentValues();
        values.put("label", app.label);
        values.put("package", app.packageName);
        values.put("version", app.version);
        values.put("sign", app.summary);
        values.put("uid", app.uid);
        // Every row gets the literal "#" for permission, both in the table and in record slot 7.
        values.put("permission", "#");
        if(bMsg) {
          data.add(values);
          continue;
        }
        long sampleTime = request.intent.getLongExtra("SampleTime", new Date().getTime());
        values.put("SampleTime", sampleTime);
        int dataSource = request.intent.getIntExtra("DataSource", 2);
        values.put("DataSource", dataSource);
        BowerDatabase.replace("AppBase", null, values);
        JsonRecord record = new JsonRecord(4003);
        record.putIndexed(2, app.label);
        record.putIndexed(3, app.packageName);
        record.putIndexed(4, app.version);
        record.putIndexed(5, app.summary);
        record.putIndexed(6, Integer.toString(app.uid));
        record.putIndexed(7, values.getAsString("permission"));
        record.putIndexed(8, values.getAsLong("SampleTime").toString());
        record.putIndexed(9, values.getAsLong("DataSource").toString());
        reporter.report(record);
      }
      if (bMsg && request.messenger != null) {
        long sessionId = request.intent.getLongExtra("com.evtaro.bowerbird.sessionid", 0);
        sendData(new TaskData(6, sessionId, request.messenger, data));      }
    } catch (NullPointerException e) {
      e.printStackTrace();
      new StringBuilder().append("TaskAppBase::run ").append(e.getMessage());
    }
    return "Success";
  }
}
