/*
 * Adapts the store's StateListener events to the owning TaskScheduler, forwarding start, success
 * and failure together with their payloads.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import com.baidu.bair.ext.svc.store.ContentPayload;
import com.baidu.bair.ext.svc.store.StateListener;

final class TaskListener implements StateListener {
    final TaskScheduler scheduler;

    TaskListener(TaskScheduler task) {
        this.scheduler = task;
    }

    @Override
    public final void onStart() {
        this.scheduler.onStart();
    }

    @Override
    public final void onSuccess(ContentPayload payload) {
        this.scheduler.onSuccess(payload);
    }

    @Override
    public final void onFailure(ContentPayload payload) {
        this.scheduler.onFailure(payload);
    }

    /**
     * The cancel payload is dropped because the scheduler's onCancel takes no argument.
     */
    @Override
    public final void onCancel(ContentPayload payload) {
        this.scheduler.onCancel();
    }
}
