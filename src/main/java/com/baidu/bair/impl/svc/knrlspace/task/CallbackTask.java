/*
 * Runs on the dispatcher's worker thread and turns one request's current status into calls on its
 * StorageListener, holding the request's monitor throughout. It first makes sure onStart has been
 * sent once. For statuses 4, 5 and 6 it then sends the final callback, cancels the request's
 * timer, marks the request stopped and passes it to handler. Status 2 sends onRemoved and drops
 * the listener, so later tasks for that request send nothing. Status 3 sends onProgress.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

/**
 * Handle request callback
 */
public final class CallbackTask implements Runnable {

    /**
     * Set by the dispatcher after construction; it must be non-null before run reaches status 4, 5
     * or 6.
     */
    RequestHandler handler;
    private DownloadRequest request;

    public CallbackTask(DownloadRequest request) {
        this.request = request;
    }

    /**
     * Sends onStart only when status is 1 and it has not been sent yet, so callbackSent limits it
     * to one call per request. The return value tells whether it fired just now.
     */
    private static boolean startCallback(DownloadRequest request) {
        if (request.callbackSent) {
            return false;
        }
        switch (request.getStatus()) {
            case 1:
                request.getCallback().onStart(request.info);
                synchronized (request) {
                    request.callbackSent = true;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void run() {
        if (request != null) {
            synchronized (request) {
                if (request.getCallback() != null) {
                    // A stopped request skips these final branches, so a final callback goes out
                    // at most once.
                    if (!request.stopped) {
                        switch (request.getStatus()) {
                            case 4:
                                request.timer.cancelFuture();
                                startCallback(request);
                                request.getCallback().onCancel(request.info);
                                request.markStopped();
                                handler.onRequest(request);
                                return;
                            case 2:
                                startCallback(request);
                                request.getCallback().onRemoved(request.info);
                                request.setCallback(null);
                                return;
                            case 5:
                                request.timer.cancelFuture();
                                startCallback(request);
                                request.getCallback().onSuccess(request.info);
                                request.markStopped();
                                handler.onRequest(request);
                                return;
                            case 6:
                                request.timer.cancelFuture();
                                startCallback(request);
                                request.getCallback().onFailure(request.info);
                                request.markStopped();
                                handler.onRequest(request);
                                return;
                        }
                    }
                    // A true result means status was 1, so no progress call follows it; statuses 0
                    // and 1 never reach onProgress.
                    if (!startCallback(request)) {
                        switch (request.getStatus()) {
                            case 3:
                                startCallback(request);
                                request.getCallback().onProgress(request.info);
                                return;
                        }
                    }
                }
            }
        }
    }
}
