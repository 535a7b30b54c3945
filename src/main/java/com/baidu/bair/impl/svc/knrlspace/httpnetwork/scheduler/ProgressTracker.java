package com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import com.baidu.bair.ext.svc.store.ProgressCallback;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.logging.HttpLog;
import com.baidu.bair.impl.svc.knrlspace.task.TimerScheduler;

/**
 * Http request progress tracker.
 */
final class ProgressTracker {
    ProgressCallback listener;

    private ScheduledFuture scheduled;

    AtomicLong baseline;

    AtomicLong transferred;

    long total;

    private boolean started = false;

    /**
     * Construct ProgressTracker with given ProgressCallback.
     * @param l ProgressCallback
     */
    public ProgressTracker(final ProgressCallback l) {
        listener = l;
    }

    /**
     * Call this when starts to transfer data.
     */
    public final void start(final long initial, final long total) {
        if (listener != null) {
            if (!started) {
                baseline = new AtomicLong(initial);
                transferred = new AtomicLong(initial);
                this.total = total;

                // The task runs every second, starting one second after the call, and start takes
                // effect only once per tracker.
                scheduled = TimerScheduler.getInstance().executor
                    .scheduleWithFixedDelay(new ProgressTask(this), 1, 1, TimeUnit.SECONDS);
                started = true;
            }
        }
    }

    /**
     * Call this when stopped to transfer data.
     */
    public final void stop() {
        if (listener != null) {
            if (started) {
                try {
                    // The speed is the bytes transferred since the last tick.
                    long lastSpeed = transferred.get() - baseline.get();
                    if (lastSpeed > 0) {
                        listener.onProgress(transferred.get(), total, lastSpeed);
                    }

                    // Report the final size once with zero speed.
                    listener.onProgress(transferred.get(), total, 0);
                } catch (Exception ee) {
                    HttpLog.info("Progress" + ee.toString());
                }

                // Cancel task scheduled.
                if (scheduled != null) {
                    // The tracker stays in the started state, so it cannot be restarted.
                    scheduled.cancel(true);
                }
            }
        }
    }

    /**
     * Call this whenever some data has been transferred.
     * @param cnt current bytes got
     */
    public final void updateTransferred(final long cnt) {
        if (listener != null) {
            // The count is cumulative, since it is set rather than added.
            transferred.set(cnt);
        }
    }
}
