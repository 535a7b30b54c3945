/*
 * Takes one memory sample: total memory and the available memory read through the request context.
 * Instant mode sends the single row under task id 2. Otherwise the row is stamped with sample time
 * and data source, stored in Memory and reported as JsonRecord 4007.
 */
package com.evtaro.bowerbird.task;

import android.content.ContentValues;

import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.message.StatsReporter;
import com.evtaro.bowerbird.task.system.SystemInfo;
import com.baidu.bair.ext.svc.record.JsonRecord;

import java.util.ArrayList;
import java.util.Date;

public final class MemoryTask extends BaseTask {

  @Override
  public final String run(TaskRequest request) {
    String cleanStrategy = request.intent.getStringExtra("cleanStrategy");
    cleanExpiredRecords(cleanStrategy, "Memory");
    StatsReporter repoter = StatsReporter.ReporterHolder.getInstance();
    ContentValues values = new ContentValues();
    values.put("total", SystemInfo.getTotalMemory());
    values.put("avail", SystemInfo.getAvailableMemory(request.context));
    boolean instant = request.intent.getBooleanExtra("IsInstant",false);
    if (instant) {
      ArrayList<ContentValues> data = new ArrayList<ContentValues>();
      data.add(values);
      long sessionId = request.intent.getLongExtra("com.evtaro.bowerbird.sessionid", 0);
      // A missing session id defaults to 0.
      sendData(new TaskData(2, sessionId, request.messenger, data));
    } else {
      long sampleTime = request.intent.getLongExtra("SampleTime", new Date().getTime());
      values.put("SampleTime", sampleTime);
      int dataSource = request.intent.getIntExtra("DataSource", 2);
      values.put("DataSource", dataSource);
      BowerDatabase.replace("Memory", null, values);
      // Slots 2 to 5 carry total, avail, sample time and data source, in that order.
      JsonRecord record = new JsonRecord(4007);
      record.putIndexed(2, values.getAsLong("total").toString());
      record.putIndexed(3, values.getAsLong("avail").toString());
      record.putIndexed(4, values.getAsLong("SampleTime").toString());
      record.putIndexed(5, values.getAsLong("DataSource").toString());
      repoter.report(record);
    }
    return "Success";
  }
}
