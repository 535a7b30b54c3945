package com.baidu.bair.impl.svc.knrlspace.task;

import java.util.concurrent.ScheduledFuture;

/**
 * current task for timer scheduler
 */
public final class TimeoutTask implements Runnable {
    private DownloadRequest request;
    private ScheduledFuture future;
    private DownloadDispatcher manager;

    public TimeoutTask(DownloadRequest request, DownloadDispatcher manager) {
        this.request = request;
        this.manager = manager;
    }

    /**
     * set a scheduled future
     *
     * @param future the scheduled future
     * @return whether the future was set
     */
    public final synchronized boolean setFuture(ScheduledFuture future) {
        // The future can be set only once; later calls return false.
        if (this.future == null) {
            this.future = future;
            return true;
        }
        return false;
    }

    /**
     * cancel current task
     *
     * @return whether current task was cancelled successfully
     */
    public final synchronized boolean cancelFuture() {
        if (future != null) {
            TimerScheduler.getInstance().cancelScheduled(
                    future);
            return true;
        }
        return false;
    }

    @Override
    public final void run() {
        // Submits the request only if it is still at status 0.
        if (request.getStatus() == 0) {
            manager.submitTask(request);
        }
    }
}
