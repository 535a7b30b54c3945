/*
 * Turns each request update into a callback run on one worker thread. dispatch first brings the
 * request's stored download record up to date and then queues a CallbackTask, waking the worker.
 * The worker drains the queue in order and logs any exception a callback throws, so later
 * callbacks still run. It then waits on the queue's monitor.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import com.baidu.bair.impl.svc.knrlspace.task.record.DownloadRecord;
import com.baidu.bair.impl.svc.knrlspace.task.record.DownloadRecordManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务分发
 */
public final class TaskDispatcher {

    private RequestHandler handler;
    private DownloadRecordManager recordStore;
    /**
     * Created here but not started; callbacks run only after start is called on it.
     */
    Worker worker;
    AtomicBoolean running;
    /**
     * Holds CallbackTask instances; its monitor also serves for wait and notify.
     */
    Queue queue;

    public TaskDispatcher(RequestHandler handler, DownloadRecordManager recordStore) {
        this.handler = handler;
        this.recordStore = recordStore;
        this.running = new AtomicBoolean();
        this.queue = new ConcurrentLinkedQueue();
        this.worker = new Worker((byte) 0);
    }

    public final void dispatch(DownloadRequest req) {
        synchronized (this.queue) {
            DownloadRecordManager recordStore = this.recordStore;
            DownloadRecord record = recordStore.findByTag(req);
            // A missing record, or one already at status 5, is left alone. Otherwise a record
            // rebuilt from the request is compared with the stored one, and only the md5, status,
            // total and downloaded values that changed are written, keyed by tag.
            if (record != null && record.status != 5) {
                DownloadRecord newRecord = DownloadRecordManager
                        .buildRecord(req);
                if (newRecord.status == 6
                        || newRecord.status == 4) {
                    // A rebuilt status of 6 or 4 deletes the stored record by its url instead.
                    recordStore.dbHelper.delete(record.url);
                } else {
                    if (!newRecord.md5.equals(record.md5)) {
                        recordStore.dbHelper.updateMd5(
                                newRecord.tag, newRecord.md5);
                    }
                    if (newRecord.status != record.status) {
                        recordStore.dbHelper.updateStatus(
                                newRecord.tag, newRecord.status);
                        TaskLog.info(
                                "update status " + record.status + "-->"
                                        + newRecord.status);
                    }
                    if (newRecord.total != record.total) {
                        recordStore.dbHelper.updateTotal(
                                newRecord.tag, newRecord.total);
                    }
                    if (newRecord.downloaded != record.downloaded) {
                        recordStore.dbHelper.updateDownloaded(
                                newRecord.tag, newRecord.downloaded);
                    }
                }
            }
            // Queued and notified under the same lock as the worker's empty check and wait, so the
            // wake-up cannot fall between them.
            CallbackTask task = new CallbackTask(req);
            task.handler = this.handler;
            this.queue.add(task);
            this.queue.notify();
        }
    }

    final class Worker extends Thread {
        private Worker() {

        }

        Worker(byte unused) {
            this();
        }

        @Override
        public final void run() {
            while (!this.isInterrupted()) {
                // Polls outside the lock; the concurrent queue lets dispatch add while the worker
                // drains.
                while (TaskDispatcher.this.queue.size() > 0) {
                    CallbackTask next = (CallbackTask) TaskDispatcher.this.queue
                            .poll();

                    // Exceptions are logged and dropped so one failing listener does not end the
                    // thread.
                    try {
                        next.run();
                    } catch (Exception e) {
                        TaskLog.info("callback exception " + e.toString());
                    }
                }

                synchronized (TaskDispatcher.this.queue) {
                    try {
                        // A callback queued since the drain above is not waited for. An interrupt
                        // here is swallowed and the loop condition is checked again.
                        if (TaskDispatcher.this.queue.isEmpty())
                            TaskDispatcher.this.queue.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }

        }
    }
}
