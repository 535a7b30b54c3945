package com.baidu.bair.impl.svc.knrlspace.task;

import java.util.concurrent.ScheduledFuture;

/**
 * current task for timer scheduler
 */
public final class CancelTask implements Runnable {
    private DownloadRequest request;
    private ScheduledFuture future;
    private DownloadDispatcher manager;

    public CancelTask(DownloadRequest request, DownloadDispatcher manager) {
        this.manager = manager;
        this.request = request;
    }

    /**
     * set a scheduled future
     *
     * @param future the scheduled future
     * @return whether the future was set
     */
    public final synchronized boolean setFuture(ScheduledFuture future) {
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
        // Fires only while the request is at status 0, 1, 2 or 3; it then fails with code 6 and is
        // sent on.
        if (request.getStatus() == 0 || request.getStatus() == 1
                || request.getStatus() == 3 || request.getStatus() == 2) {
            request.info.errorCode = 6;
            request.setStatus(6);
            manager.submitSend(request);
        }
    }
}
