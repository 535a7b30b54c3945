package com.baidu.bair.impl.svc.knrlspace.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载应用注册管理逻辑
 */
public final class TaskRegistry {

    /**
     * Each pending request is dispatched through this on removal, so its status change reaches
     * callbacks and the record store.
     */
    private TaskDispatcher dispatcher;
    DownloadDispatcher manager;
    Map tasks;

    public TaskRegistry(TaskDispatcher dispatcher, DownloadDispatcher manager) {
        this.dispatcher = dispatcher;
        this.manager = manager;
        // Keyed by request.info.tag, so at most one pending request is held per tag.
        this.tasks = new HashMap();
    }

    /**
     * Whether to contain a request in the list of all requests
     * 
     * @param request request
     * @return whether to contain in the list
     */
    public final boolean contains(DownloadRequest request) {
        synchronized (this) {
            return tasks.get(request.info.tag) != null;
        }
    }

    /**
     * Add a new request
     * 
     * @param request new request
     * @return whether to add successfully
     */
    public final boolean add(DownloadRequest request) {
        synchronized (this) {
            // Check and insert share one lock, so two callers adding the same tag cannot both
            // succeed.
            if (tasks.get(request.info.tag) == null) {
                // A request held here belongs to no scheduler yet; TaskScheduler.addRequest sets
                // tag to its taskId later.
                request.tag = null;
                tasks.put(request.info.tag, request);
                return true;
            }
        }
        return false;
    }

    /**
     * Remove a existing request
     * 
     * @param request existing request
     * @return whether to remove successfully
     */
    public final boolean remove(DownloadRequest request) {
        // Dispatching after removal lets the callback see the request is no longer held here.
        boolean removed;
        synchronized (this) {
            removed = tasks.remove(request.info.tag) != null;
        }
        if (removed) {
            dispatcher.dispatch(request);
            return true;
        }
        return false;
    }
}
