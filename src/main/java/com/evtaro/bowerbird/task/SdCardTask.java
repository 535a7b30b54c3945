/*
 * Records total and available size for each storage card from StorageInfo, indexing cards by list
 * position. With no cards it returns Failed after cleaning expired SDCard rows and sends nothing,
 * even in instant mode. Otherwise instant rows are sent together under task id 3. Stored rows go
 * to SDCard and are reported as JsonRecord 4008.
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

public final class SdCardTask extends BaseTask {

  @Override
  public final String run(TaskRequest request) {
    String cleanStrategy = request.intent.getStringExtra("cleanStrategy");
    cleanExpiredRecords(cleanStrategy, "SDCard");
    List<StorageInfo.CardInfo> informationList = StorageInfo.getCardInfos();
    if (informationList.size() <= 0) {
      return "Failed";
    }
    new StringBuilder().append("TaskSDCard::run informationList size ").append(informationList.size());
    StatsReporter repoter = StatsReporter.ReporterHolder.getInstance();
    ArrayList<ContentValues> data = new ArrayList<ContentValues>();
    boolean instant = request.intent.getBooleanExtra("IsInstant", false);
    for (int i = 0; i < informationList.size(); ++i) {
      ContentValues values = new ContentValues();
      // sdindex is the card's position in this call's list, 0 for the first card.
      values.put("sdindex", i);
      values.put("total", informationList.get(i).totalSize);
      values.put("avail", informationList.get(i).availableSize);
      if(instant) {
        data.add(values);
        continue;
      }
      long sampleTime = request.intent.getLongExtra("SampleTime", new Date().getTime());
      values.put("SampleTime", sampleTime);
      int dataSource = request.intent.getIntExtra("DataSource", 2);
      values.put("DataSource", dataSource);
      BowerDatabase.replace("SDCard", null, values);
      JsonRecord record = new JsonRecord(4008);
      record.putIndexed(2, Integer.toString(i));
      record.putIndexed(3, values.getAsLong("total").toString());
      record.putIndexed(4, values.getAsLong("avail").toString());
      record.putIndexed(5, values.getAsLong("SampleTime").toString());
      record.putIndexed(6, values.getAsLong("DataSource").toString());
      repoter.report(record);
    }
    if(instant) {
      long sessionId = request.intent.getLongExtra("com.evtaro.bowerbird.sessionid", 0);
      sendData(new TaskData(3, sessionId, request.messenger, data));     
    }
    return "Success";
  }
}
