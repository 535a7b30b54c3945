/*
 * Runs the background report loop. Each pass waits on the report cache lock for a timed interval
 * or until notified, then sends quality statistics when more than ten seconds have passed. If the
 * cache is not writable it saves caches; otherwise it uploads or packs cached report files while
 * the network monitor shows a connection. Each outcome picks the next wait: 100 ms to retry soon
 * or 600000 ms (ten minutes) to back off. The loop ends only when the thread is interrupted during
 * its wait.
 */
package com.baidu.bair.impl.svc.knrlspace.report;

import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.userknrl.report.impl.ReportStatistics;
import com.baidu.bair.impl.svc.userknrl.data.report.cache.ReportCache;

import java.io.File;
import java.util.Date;

public final class ReportRunnable implements Runnable {
	/**
	 * Wait times in milliseconds; qualityInterval is the minimum gap between quality reports.
	 */
	private static int shortInterval = 100;
	private static int longInterval = 600000;
	private static int qualityInterval = 10000;
	@Override
	public final void run() {
		int nTimer = shortInterval;
		// Starts at thread start, so the first quality report comes only after more than 10000 ms.
		long nLastQualityCount = new Date().getTime();
		while (true) {
			synchronized (ReportCache.getInstance().lock) {
				try {
					// A notifyAll on this lock, as the cache change listener does, ends the wait
					// early.
					ReportCache.getInstance().lock.wait(nTimer);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Interrupting the thread, as ReportService.flush does, lands here and ends
					// the loop.
					break;
				}
			}
			long nNowCount = new Date().getTime();

			long nCost = nNowCount - nLastQualityCount;
			if (nCost > qualityInterval) {
				nLastQualityCount = nNowCount;
				ReportCache.getInstance().prepareQuality();
				ReportStatistics.getInstance().report();
				ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "ReportStatistics.getInstance().pushQualityData()" + nCost);
			}

			// While the cache is not writable the rest of the pass is skipped, and the check
			// repeats after 100 ms.
			if (!ReportCache.getInstance().isWritable()) {
				ReportCache.getInstance().saveCaches();
				nTimer = shortInterval;
				ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "saveCaches,set nTimer:" + nTimer);
				continue;
			}

			ReportCache.getInstance().updateCache();
			// no connected network type bits are set
			if ((ServiceManager.SingletonHolder.getInstance().getNetMonitorService().getPriority() & 0xffe) == 0) {
				nTimer = longInterval;
				ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "check network not connected,set nTimer:" + nTimer);
				continue;
			}
			ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "check network connected");
			// there is work while the cache directory holds files
			String[] reportFiles = new File(ReportCache.getInstance().cachePath).list();
			if (reportFiles != null && reportFiles.length != 0) {
				int ret = ReportCache.getInstance().reportOne(ServiceManager.SingletonHolder.getInstance().runtime.getApplicationContext());
				if (ret == ReportCache.RESULT_SUCCESS) {
					nTimer = shortInterval;
					ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "reportOne success,set nTimer:" + nTimer);
				} else if (ret == ReportCache.RESULT_FAILED) {
					nTimer = longInterval;
					ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "reportOne failed,set nTimer:" + nTimer);
				} else if (ret == ReportCache.RESULT_NO_MISSION) {
					ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "reportOne no mission");
					// 打包真正的上传数据
					if (ReportCache.getInstance().packCache()) {
						nTimer = shortInterval;
						ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "pack cache success,set nTimer:" + nTimer);
					} else {
						nTimer = longInterval;
						ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "no cache need to send,set nTimer:" + nTimer);
					}
				} else if (ret == ReportCache.RESULT_BODY_ERROR) {
					// Parse errors keep the previous nTimer.
					ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "packet parse body error,abandon it");
				} else if (ret == ReportCache.RESULT_HEADER_ERROR) {
					ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "packet parse header error,abandon it");
				}
			} else {
				nTimer = longInterval;
				ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportRunnable", "no mission,set nTimer:" + nTimer);
			}
		}
	}

}
