/*
 * Watches battery-changed broadcasts while initialised, detects finished charging sessions and
 * keeps per-day counts of how they ended. init registers the receiver and keeps the context so
 * unit can unregister it; run does no work. Each broadcast becomes a BatteryRecord, which passes
 * through a small state machine held in chargeStart and chargeEnd and is then forwarded to the
 * request's messenger. When a session closes, its type is counted in BatteryDays, earlier days not
 * yet uploaded are sent through RequestSender, and days older than thirty days are deleted.
 */
package com.evtaro.bowerbird.task;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.message.RequestMessage;
import com.evtaro.bowerbird.message.RequestSender;
import com.evtaro.bowerbird.task.BatteryTask.BatteryRecord;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BatteryTaskMonitor extends BaseTask implements TaskMonitor {
	public MyBroadCastReceiver receiver = null;
	private Context context = null;

	/**
	 * Session state kept across broadcasts: chargeStart is the first plugged-in sample and
	 * chargeEnd the first unplugged sample after it; both are null between sessions.
	 */
	BatteryRecord chargeStart = null;
	BatteryRecord chargeEnd = null;

	/**
	 * Returns true whenever the request has a context, even if building or registering the
	 * receiver threw.
	 */
	@Override
	public final boolean init(TaskRequest request) {
		boolean ret = false;
		do {
			if (request.context != null) {
				try {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

					receiver = new MyBroadCastReceiver(request.messenger);
					new StringBuilder("BatteryTaskMon Init:").append(System.currentTimeMillis());
					context = request.context;
					context.registerReceiver(receiver, intentFilter);
				} catch (Exception e) {
					new StringBuilder("int exception:").append(e.getMessage());
					e.printStackTrace();
				}

				ret = true;
			}
		} while (false);

		return ret;
	}

	/**
	 * Does nothing once context is null, so a second call has no effect.
	 */
	@Override
	public void unit() {
		new StringBuilder("BatteryTaskMon Unit:").append(System.currentTimeMillis());
		if (context != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
			context = null;
		}
	}

	/**
	 * Always returns Failed; all of this monitor's work happens in the receiver.
	 */
	@Override
	public String run(TaskRequest request) {

		String ret = "Failed";

		return ret;
	}

	public class MyBroadCastReceiver extends BroadcastReceiver {

		private Messenger messenger = null;

		MyBroadCastReceiver(Messenger messenger) {
			this.messenger = messenger;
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
				record.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;
				record.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
				intent.getIntExtra("invalid_charger", 0);
				record.sampleTime = (new Date()).getTime();

				new StringBuilder("BatteryTaskMonitor onReceive data:").append(intent.getExtras().toString());
				record.dataSource = 4;

				// With no session open, only a plugged sample (plugged non-zero) starts one.
				if (chargeStart == null) {
					if (record.plugged != 0) {
						chargeStart = record;
					}
				} else {
					if (record.plugged == 0) {
						// Sets the unplug time once; a chargeEnd older than this chargeStart is
						// replaced.
						if (chargeEnd == null || chargeEnd.sampleTime < chargeStart.sampleTime) {
							chargeEnd = record;
						}

						// The session closes only when a later unplugged sample arrives more than
						// 300000 ms (5 minutes) after the unplug; the sample that sets chargeEnd
						// has a gap of 0, so it never closes the session. Plugging back in within
						// that window clears chargeEnd, and the session continues.
						if ((record.sampleTime - chargeEnd.sampleTime) > 300000) {
							do {
								// Sessions of 600000 ms (10 minutes) or less are not counted, but
								// the state is still reset.
								if ((chargeEnd.sampleTime - chargeStart.sampleTime) <= 600000) {
									break;
								}

								BatteryRecord first = chargeStart;
								BatteryRecord second = chargeEnd;

								long starttime = first.sampleTime;
								long endtime = second.sampleTime;
								int startlevel = first.level;
								int endlevel = second.level;

								// Type 2 (over) if charging lasted more than 14400000 ms (4
								// hours); otherwise type 1 (full) if it started below level 20 and
								// ended at exactly 100; otherwise type 0. Level is used unscaled.
								// Example: plugged at 15, unplugged 2 hours later at 100, next
								// broadcast 6 minutes after that: the gap is over 5 minutes and
								// the duration is under 4 hours, so the type is 1.
								int type = 0;
								if ((endtime - starttime) > 14400000) {
									type = 2;
								} else if (startlevel < 20 && endlevel == 100) {
									type = 1;
								}

								// Saving before the upload matters because uploadPending only
								// sends days before the session's end day, so that day's row stays
								// pending.
								saveChargeType(type, chargeEnd);
								uploadPending(chargeEnd);
								deleteOldRecords();
							} while (false);

							chargeStart = null;
							chargeEnd = null;
						}
					} else {
						if (chargeEnd != null) {
							chargeEnd = null;
						}
					}
				}

				// Every sample, inside a session or not, is forwarded with task id 9 and what 8,
				// unless the messenger is null.
				ContentValues values = new ContentValues();
				BatteryTask.fillValues(record, values);
				ArrayList<ContentValues> vlsArray = new ArrayList<ContentValues>();
				vlsArray.add(values);
				if (messenger == null) {
					new StringBuilder("BatteryTaskMonitor::sendData return, ").append((messenger == null) ? "messenger"
							: "contentValuesArrayList").append("is null!!!");

					return;
				}
				new StringBuilder("BatteryTaskMonitor::sendData contentValuesArrayList size=").append(vlsArray.size());

				Message message = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("com.evtaro.bowerbird.bundle.parcelable", vlsArray);
				bundle.putInt("com.evtaro.bowerbird.taskid", 9);
				message.setData(bundle);
				message.what = 8;

				try {
					messenger.send(message);
				} catch (RemoteException e) {
					new StringBuilder("BatteryTaskMonitor::sendData Messenger.send exception: ").append(e.getMessage());
					e.printStackTrace();
				}
			}
		}

		/**
		 * Adds one to total and to the column for the type on the BatteryDays row for the sample's
		 * day, formatted as yyyy-MM-dd in the default time zone. An existing row is also reset to
		 * status 0 so it is uploaded again; a missing row is created with both values set to 1. A
		 * type other than 0, 1 or 2 throws before any database access.
		 */
		public static void saveChargeType(int type, BatteryRecord record) {
			Date date = new Date(record.sampleTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = sdf.format(date);

			String fieldName = null;
			if (2 == type) {
				fieldName = "over";
			} else if (1 == type) {
				fieldName = "full";
			} else if (0 == type) {
				fieldName = "normal";
			} else {
				throw new InvalidParameterException("ChargeType");
			}

			ContentValues values = new ContentValues();
			Cursor cursor = BowerDatabase.query("BatteryDays", "date='" + strDate + "'");
			if ((cursor != null) && cursor.moveToNext()) {
				int total = cursor.getInt(cursor.getColumnIndex("total"));
				int tmp = cursor.getInt(cursor.getColumnIndex(fieldName));
				int id = cursor.getInt(cursor.getColumnIndex("_id"));

				total = total + 1;
				tmp = tmp + 1;

				values.put("total", total);
				values.put(fieldName, tmp);
				values.put("status", 0);
				values.put("date", strDate);

				cursor.close();
				long count = BowerDatabase.update("BatteryDays", values, "_id=?", new String[] { String.valueOf(id) });
				new StringBuilder("StoreChargeType: update retid: ").append(count).append(" id:").append(id);

			} else {
				values.put("date", strDate);
				values.put("total", 1);
				values.put(fieldName, 1);
				BowerDatabase.replace("BatteryDays", "", values);
			}
		}

		/**
		 * Deletes rows dated before today minus 30 days; zero-padded yyyy-MM-dd strings sort in
		 * date order, so the text comparison works.
		 */
		public static void deleteOldRecords() {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, -30);
			Date d = calendar.getTime();
			new StringBuilder(" Date after = ").append(sdf.format(d));

			BowerDatabase.delete("BatteryDays", "date<?", new String[] { sdf.format(d) });
		}

		/**
		 * Sends one request with code 203 for each status-0 row dated strictly before the record's
		 * day, and maps each token to its row id for the StatusUpdater callbacks. A null token
		 * leaves the row at status 0 for a later call.
		 */
		public void uploadPending(BatteryRecord record) {
			Date date = new Date(record.sampleTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			final String strDate = sdf.format(date);
			final Map<String, Integer> pending = new ConcurrentHashMap<String, Integer>();

			Cursor cursor = BowerDatabase.query("BatteryDays", "date<'" + strDate + "' and status=0 ");
			if (cursor != null) {
				int nId = cursor.getColumnIndex("_id");
				int nDate = cursor.getColumnIndex("date");
				int ntotal = cursor.getColumnIndex("total");
				int nover = cursor.getColumnIndex("over");
				int nnormal = cursor.getColumnIndex("normal");
				int nfull = cursor.getColumnIndex("full");

				while (cursor.moveToNext()) {
					RequestMessage message = new RequestMessage(203);
					message.put("date", cursor.getString(nDate));
					message.put("total", cursor.getInt(ntotal));
					message.put("over", cursor.getInt(nover));
					message.put("normal", cursor.getInt(nnormal));
					message.put("full", cursor.getInt(nfull));

					// Sent and kept under the map's lock, which StatusUpdater takes to look the token
					// up, so a quick reply still finds its row.
					synchronized (pending) {
						String token = RequestSender.RequestSenderHolder.getInstance().send(message, new StatusUpdater(this, pending));
						if (token != null) {
							pending.put(token, cursor.getInt(nId));
						}
					}
				}
				cursor.close();
			}
		}
	}
}
