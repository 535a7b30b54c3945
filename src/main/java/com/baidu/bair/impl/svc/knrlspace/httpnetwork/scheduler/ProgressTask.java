/*
 * Runs periodically for one ProgressTracker, reporting the bytes transferred, the total, and the
 * bytes moved since the previous run.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler;

import com.baidu.bair.impl.svc.knrlspace.httpnetwork.logging.HttpLog;

/**
 * Http request progress task.
 */
final class ProgressTask implements Runnable {
    final ProgressTracker tracker;

    /**
     * Constructor with specified progress tracker.
     * @param aTracker progress tracker
     */
    ProgressTask(final ProgressTracker aTracker) {
        tracker = aTracker;
    }

    @Override
    public void run() {
        if (tracker.listener != null) {
            long current = tracker.transferred.get();
            long last = tracker.baseline.get();
            try {
                // Speed is the difference from the last baseline: 5000 now and 3000 before reports
                // 2000.
                tracker.listener.onProgress(current, tracker.total, current - last);
                HttpLog.info(" total: " + tracker.total + " size: " + current + " speed: " + (current - last));
            } catch (Exception e) {
                HttpLog.info("Progress" + e.toString());
            }
            // The baseline moves even when the listener throws, so the next run measures only new
            // bytes.
            tracker.baseline.set(current);
        }
    }

}
