/*
 * Takes one battery snapshot each time run is called, using the system battery-changed broadcast,
 * and maps BatteryRecord objects to and from the BatteryTask table. run registers a receiver, then
 * blocks on the shared lock until the receiver signals or two seconds pass. In instant mode the
 * receiver forwards the sample to the caller's messenger; otherwise it reports the sample and
 * stores it locally, and in both cases it then wakes run. loadRecords and fillValues read and
 * write the same column names.
 */
package com.evtaro.bowerbird.task;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Messenger;

import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.message.StatsReporter;

import java.util.ArrayList;
import java.util.Date;

public final class BatteryTask extends BaseTask {
	/**
	 * One battery sample whose fields mirror the BatteryTask columns; dataSource is set to 1 on
	 * the stored path, 2 on the instant path and 4 by the monitor.
	 */
	public final static class BatteryRecord {
		public int id;
		public int status;
		public int health;
		public int scale;
		public int level;
		public int plugged;
		public int voltage;
		public float temperature;
		public String technology;
		public long firstUseTime;
		public long endurance;
		public long sampleTime;
		public long dataSource;
	}

	/**
	 * Shared by run and the receiver it creates: run waits on it, and onReceive calls notifyAll
	 * after handling a sample to end that wait early.
	 */
	Object lock = new Object();

	@Override
	public String run(TaskRequest request) {
		String ret = "Failed";
		MyBroadCastReceiver receiver = null;

		if (request.context == null)
			return ret;

		do {
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

				// Only instant requests read a session id to send back with the data; otherwise it
				// stays 0.
				Boolean isInstant = request.intent.getBooleanExtra("IsInstant", false);
				long sessionid = 0;
				if (isInstant)
					sessionid = request.intent.getLongExtra("com.evtaro.bowerbird.sessionid", 0);
				String cleanStrategy = request.intent.getStringExtra("cleanStrategy");
				receiver = new MyBroadCastReceiver(request.messenger, isInstant, cleanStrategy, sessionid);
				new StringBuilder("BatteryTask run begin:").append(System.currentTimeMillis());
				// Battery-changed is a sticky broadcast, so registering normally delivers the
				// current state straight away without waiting for a change.
				request.context.registerReceiver(receiver, intentFilter);

				synchronized (lock) {
					// The wait lasts at most 2000 ms; if no broadcast is handled in that time, run
					// still unregisters and carries on.
					lock.wait(2000);
				}
			} catch (InterruptedException e) {
				new StringBuilder("run InterruptedException:").append(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				new StringBuilder("run exception:").append(e.getMessage());
				e.printStackTrace();
			}
			new StringBuilder("run wait end").append(System.currentTimeMillis());

			// Skipped when setup threw before the receiver was created.
			if (receiver != null)
				request.context.unregisterReceiver(receiver);
			// Success is returned whenever a context is present, even after an exception or a
			// timed-out wait.
			ret = "Success";

		} while (false);
		return ret;
	}

	/**
	 * Appends every BatteryTask row to the list and returns true; if the query returns no cursor,
	 * it returns false and leaves the list unchanged.
	 */
	public static Boolean loadRecords(ArrayList<BatteryRecord> bryRecordList) {
		Boolean ret = false;
		Cursor cursor = BowerDatabase.query("BatteryTask", null);
		if (cursor != null) {

			int nId = cursor.getColumnIndex("_id");
			int nStatus = cursor.getColumnIndex("status");
			int nHealth = cursor.getColumnIndex("health");
			int nScale = cursor.getColumnIndex("scale");
			int nLevel = cursor.getColumnIndex("level");
			int nPlugged = cursor.getColumnIndex("plugged");
			int nVoltage = cursor.getColumnIndex("voltage");
			int nTemperature = cursor.getColumnIndex("temperature");
			int nTechnology = cursor.getColumnIndex("technology");
			int nFirstUseTime = cursor.getColumnIndex("firstUseTime");
			int nEndurance = cursor.getColumnIndex("endurance");
			int nSampleTime = cursor.getColumnIndex("SampleTime");
			int nDataSource = cursor.getColumnIndex("DataSource");

			while (cursor.moveToNext()) {
				BatteryRecord record = new BatteryRecord();

				record.id = cursor.getInt(nId);
				record.status = cursor.getInt(nStatus);
				record.health = cursor.getInt(nHealth);
				record.scale = cursor.getInt(nScale);
				record.level = cursor.getInt(nLevel);
				record.plugged = cursor.getInt(nPlugged);
				record.voltage = cursor.getInt(nVoltage);
				record.temperature = cursor.getInt(nTemperature);
				record.technology = cursor.getString(nTechnology);
				// The long time fields are read with getLong, so values beyond the int range are
				// kept whole.
				record.firstUseTime = cursor.getLong(nFirstUseTime);
				record.endurance = cursor.getLong(nEndurance);
				record.sampleTime = cursor.getLong(nSampleTime);
				record.dataSource = cursor.getInt(nDataSource);

				bryRecordList.add(record);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Writes every field except id, so the database assigns the row id; loadRecords reads these
	 * same column names back.
	 */
	public static void fillValues(BatteryRecord brc, ContentValues values) {
		values.put("status", brc.status);
		values.put("health", brc.health);
		values.put("scale", brc.scale);
		values.put("level", brc.level);
		values.put("plugged", brc.plugged);
		values.put("voltage", brc.voltage);
		values.put("temperature", brc.temperature);
		values.put("technology", brc.technology);
		values.put("firstUseTime", brc.firstUseTime);
		values.put("endurance", brc.endurance);
		values.put("SampleTime", brc.sampleTime);
		values.put("DataSource", brc.dataSource);
	}

	/**
	 * Inner class, so it can reach the task's lock and inherited helpers; run builds a new one
	 * each call.
	 */
	public class MyBroadCastReceiver extends BroadcastReceiver {

		private Messenger messenger = null;
		private Boolean isInstant = false;
		private long sessionId = 0;
		private String cleanStrategy = null;

		MyBroadCastReceiver(Messenger messenger, Boolean isInstant, String cleanStrategy, long sessionId) {
			this.messenger = messenger;
			this.isInstant = isInstant;
			this.cleanStrategy = cleanStrategy;
			this.sessionId = sessionId;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				BatteryRecord record = new BatteryRecord();

				record.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				record.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
				Boolean.valueOf(intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false));
				record.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				record.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
				record.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				record.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				// The broadcast gives tenths of a degree Celsius, so dividing by 10.0F turns 305
				// into 30.5.
				record.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;
				record.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
				intent.getIntExtra("invalid_charger", 0);
				// The sample time is the wall-clock time of receipt in milliseconds.
				record.sampleTime = (new Date()).getTime();

				new StringBuilder("BatteryTask onReceive isInstant:").append(isInstant).append(" data:")
						.append(intent.getExtras().toString());
				do {
					// Instant path: the sample goes out as a one-item ContentValues list through
					// sendData with the session id, and nothing is stored.
					if (isInstant) {
						record.dataSource = 2;
						ContentValues values = new ContentValues();
						fillValues(record, values);

						ArrayList<ContentValues> vlsArray = new ArrayList<ContentValues>();
						vlsArray.add(values);
						sendData(new TaskData(1, sessionId, messenger, vlsArray));
					} else {
						// Stored path: old rows are pruned by cleanStrategy first, then the sample
						// is reported as an indexed record with code 4002 and written with
						// replace.
						record.dataSource = 1;
						cleanExpiredRecords(cleanStrategy, "BatteryTask");

						com.baidu.bair.ext.svc.record.JsonRecord jrecord = new com.baidu.bair.ext.svc.record.JsonRecord(4002);
						jrecord.putIndexed(2, Integer.toString(record.status));
						jrecord.putIndexed(3, Integer.toString(record.health));
						jrecord.putIndexed(4, Integer.toString(record.level));
						jrecord.putIndexed(5, Integer.toString(record.scale));
						jrecord.putIndexed(6, Integer.toString(record.plugged));
						jrecord.putIndexed(7, Integer.toString(record.voltage));
						jrecord.putIndexed(8, Float.toString(record.temperature));
						jrecord.putIndexed(9, record.technology);
						jrecord.putIndexed(10, Long.toString(record.sampleTime));
						jrecord.putIndexed(11, Long.toString(record.dataSource));

						StatsReporter.ReporterHolder.getInstance().report(jrecord);
						new StringBuilder("BatteryTask Report :").append(jrecord.root.toString());

						ContentValues values = new ContentValues();
						fillValues(record, values);

						long rowId = BowerDatabase.replace("BatteryTask", null, values);
						if (rowId < 0) {
							Boolean.valueOf(false);
						} else {
							Boolean.valueOf(true);
						}

					}
					// Reached on both paths, so run is woken in either mode.
					synchronized (lock) {
						lock.notifyAll();
					}
				} while (false);
			}
		}
	}
}
