/*
 * Forwards each store progress event (bytes so far, total, speed) unchanged to the owning
 * TaskScheduler, which updates and dispatches its requests.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import com.baidu.bair.ext.svc.store.ProgressCallback;

final class ProgressListener implements ProgressCallback {
    final TaskScheduler scheduler;

    ProgressListener(TaskScheduler task) {
        this.scheduler = task;
    }

    @Override
    public final void onProgress(long progress, long total, long speed) {
        this.scheduler.onProgress(progress, total, speed);
    }
}
