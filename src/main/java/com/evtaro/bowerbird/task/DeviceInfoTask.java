/*
 * Samples one row of device facts: model, a manufacture year-month from the first storage card, OS
 * release, CPU counts and uptime. Expired DeviceBase rows are cleaned first. In instant mode the
 * row goes to the request's Messenger under task id 4. Otherwise it is stamped with sample time
 * and data source, written to DeviceBase and reported as JsonRecord 4001.
 */
package com.evtaro.bowerbird.task;

import android.content.ContentValues;
import android.os.Build;
import android.os.SystemClock;

import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.message.StatsReporter;
import com.evtaro.bowerbird.task.storage.StorageInfo;
import com.evtaro.bowerbird.task.system.SystemInfo;
import com.baidu.bair.ext.svc.record.JsonRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DeviceInfoTask extends BaseTask {

  @Override
  public final String run(TaskRequest request) {
    boolean instant = request.intent.getBooleanExtra("IsInstant",false);
    ArrayList data = new ArrayList<ContentValues>();
    String cleanStrategy = request.intent.getStringExtra("cleanStrategy");
    cleanExpiredRecords(cleanStrategy, "DeviceBase");
    StatsReporter repoter = StatsReporter.ReporterHolder.getInstance();
    ContentValues values = new ContentValues();
    List<StorageInfo.CardInfo> cards = StorageInfo.getCardInfos();
    values.put("model",Build.MODEL);
    if (cards.size() > 0) {
      // Only the first card's date is used; with no cards a fixed fallback string is stored
      // instead.
      values.put("mandate", cards.get(0).manufactureDate.year + "-" + cards.get(0).manufactureDate.month);
    } else {
      values.put("mandate", "2016-01");
    }
    values.put("version",  Build.VERSION.RELEASE);
    List status = SystemInfo.getCpuOnlineStates();
    // cpucount is the length of the online-state list, while cpuoncount is the number SystemInfo
    // reports as online.
    values.put("cpucount", status.size());
    values.put("cpuoncount", SystemInfo.getOnlineCpuCount());
    // Milliseconds since boot, not counting deep sleep.
    values.put("uptime", SystemClock.uptimeMillis());
    if (instant) {
      data.add(values);
      long sessionId = request.intent.getLongExtra("com.evtaro.bowerbird.sessionid", 0);
      // The session id defaults to 0 when the intent lacks it, and a null Messenger makes sendData
      // return without sending.
      sendData(new TaskData(4, sessionId, request.messenger, data));
    } else {
      long sampleTime = request.intent.getLongExtra("SampleTime", new Date().getTime());
      values.put("SampleTime", sampleTime);
      int dataSource = request.intent.getIntExtra("DataSource", 2);
      values.put("DataSource", dataSource);
      BowerDatabase.replace("DeviceBase", null, values);
      JsonRecord o = new JsonRecord(4001);
      o.putIndexed(2, values.getAsString("model"));
      o.putIndexed(3, values.getAsString("mandate"));
      o.putIndexed(4, values.getAsString("version"));
      o.putIndexed(5, values.getAsInteger("cpucount").toString());
      o.putIndexed(6, values.getAsInteger("cpuoncount").toString());
      o.putIndexed(7, values.getAsLong("uptime").toString());
      o.putIndexed(8, values.getAsLong("SampleTime").toString());
      // DataSource was stored as an int; ContentValues.getAsLong converts it so it can be written
      // as text.
      o.putIndexed(9, values.getAsLong("DataSource").toString());
      repoter.report(o);
    }
    return "Success";
  }
}
