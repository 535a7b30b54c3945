/*
 * Plain holder pairing a download record manager with a download dispatcher in package-visible
 * fields; it has no behaviour of its own.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import com.baidu.bair.impl.svc.knrlspace.task.record.DownloadRecordManager;

public final class TaskEntry {
    DownloadRecordManager taskInfo;
    DownloadDispatcher manager;

    public TaskEntry(DownloadRecordManager taskInfo, DownloadDispatcher manager) {
        this.taskInfo = taskInfo;
        this.manager = manager;
    }
}
