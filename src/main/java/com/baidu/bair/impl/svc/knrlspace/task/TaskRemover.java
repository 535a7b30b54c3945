/*
 * Handler given to the dispatcher that deletes a request's entry from the manager's task map by
 * its tag.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

final class TaskRemover implements RequestHandler {
    final TaskManager manager;

    TaskRemover(TaskManager taskManager) {
        manager = taskManager;
    }

    @Override
    public final void onRequest(DownloadRequest request) {
        manager.tasks.remove(request.info.tag);
    }

}
