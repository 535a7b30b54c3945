/*
 * Insertion filter used by the dispatcher: it puts a request into the manager's task map under its
 * tag only when that tag is not there yet.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

final class TaskInserter implements RequestFilter {
    final TaskManager manager;

    TaskInserter(TaskManager taskManager) {
        manager = taskManager;
    }

    @Override
    public final boolean accept(DownloadRequest request) {
        // A duplicate tag returns false and leaves the existing entry untouched.
        if (manager.tasks.get(request.info.tag) == null) {
            manager.tasks.put(request.info.tag, request);
            return true;
        } else {
            return false;
        }
    }

}
