/*
 * Records the count and total size for each media type from StorageInfo. In instant mode it
 * gathers one row per type and sends them together under task id 5 after the loop, even when the
 * list is empty. Otherwise each row is written to FileType and reported as JsonRecord 4006 as soon
 * as it is built.
 */
package com.evtaro.bowerbird.task;

import android.content.ContentValues;

import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.message.StatsReporter;
import com.evtaro.bowerbird.task.storage.StorageInfo;
import com.baidu.bair.ext.svc.record.JsonRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FileTypeTask extends BaseTask {

  @Override
  public final String run(TaskRequest request) {
    String cleanStrategy = request.intent.getStringExtra("cleanStrategy");
    cleanExpiredRecords(cleanStrategy, "FileType");
    List<StorageInfo.MediaQuery.MediaEntry> entries = StorageInfo.getMediaCounts(request.context);
    ArrayList<ContentValues> data = new ArrayList<ContentValues>();
    boolean instant = request.intent.getBooleanExtra("IsInstant",false);
    StatsReporter repoter = StatsReporter.ReporterHolder.getInstance();
    for (StorageInfo.MediaQuery.MediaEntry entry : entries) {
      ContentValues values = new ContentValues();
      values.put("type", entry.type);
      values.put("count", entry.count);
      values.put("size", entry.size);
      if (instant) {
        data.add(values);
        continue;
      }
      // This is read inside the loop, so when SampleTime is absent the current time is taken per
      // entry and rows from one run can differ by a few milliseconds.
      long sampleTime = request.intent.getLongExtra("SampleTime", new Date().getTime());
      values.put("SampleTime", sampleTime);
      int dataSource = request.intent.getIntExtra("DataSource", 2);
      values.put("DataSource", dataSource);
      BowerDatabase.replace("FileType", null, values);
      JsonRecord record = new JsonRecord(4006);
      record.putIndexed(2, entry.type);
      record.putIndexed(3, values.getAsLong("count").toString());
      record.putIndexed(4, values.getAsLong("size").toString());
      record.putIndexed(5, values.getAsLong("SampleTime").toString());
      record.putIndexed(6, values.getAsLong("DataSource").toString());
      repoter.report(record);
    }
    if (instant) {
      long sessionId = request.intent.getLongExtra("com.evtaro.bowerbird.sessionid", 0);
      sendData(new TaskData(5, sessionId, request.messenger, data));
    }
    return "Success";
  }
}
