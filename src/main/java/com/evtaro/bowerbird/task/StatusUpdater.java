/*
 * Handles the reply to one BatteryDays upload: it removes the token from the shared map under its
 * lock, and on result code 0 sets that row's status to 1.
 */
package com.evtaro.bowerbird.task;

import android.content.ContentValues;

import com.evtaro.bowerbird.database.BowerDatabase;
import com.baidu.bair.ext.svc.download.DownloadCallback;

import java.util.Map;

final class StatusUpdater implements DownloadCallback {
	final BatteryTaskMonitor.MyBroadCastReceiver receiver;
	final Map pending;

	StatusUpdater(BatteryTaskMonitor.MyBroadCastReceiver receiver, Map pending) {
		this.receiver = receiver;
		this.pending = pending;
	}

	@Override
	public final void onData(String token, int resultCode, byte[] data) {
		Object id;
		synchronized (pending) {
			id = pending.remove(token);
		}
		// Unknown or already-handled tokens are ignored; a non-zero result leaves status 0, so the
		// row is sent again later.
		if (id != null) {
			if (resultCode == 0) {
				ContentValues values = new ContentValues();
				values.put("status", 1);
				long count = BowerDatabase.update("BatteryDays", values, "_id=?", new String[] { String.valueOf(id) });
				new StringBuilder("BatteryDays update id:").append(id).append(" Status:1").append(" ret:").append(count);
			}
		}
	}
}
