/*
 * Wakes the report worker early when the network monitor signals a change, so it rechecks
 * connectivity instead of finishing its timed wait.
 */
package com.baidu.bair.impl.svc.knrlspace.report;

import com.baidu.bair.ext.svc.monitor.LevelListener;
import com.baidu.bair.impl.svc.userknrl.data.report.cache.ReportCache;

final class CacheChangeListener implements LevelListener {
	final ReportService owner;
	CacheChangeListener(ReportService owner) {
		this.owner = owner;
	}
	/**
	 * The level value is ignored.
	 */
	@Override
	public final void onChanged(int level) {
		// wakes the report thread waiting on the cache lock
		synchronized (ReportCache.getInstance().lock) {
			ReportCache.getInstance().lock.notifyAll();
		}
	}
}
