/*
 * StorageManager implementation that checks arguments and forwards each call to the TaskManager
 * singleton. init must run first: it stores the context and starts the manager. release undoes one
 * init by stopping the manager once. list and getTaskInfo read the manager's task table.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import android.content.Context;

import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.ext.svc.storage.StorageListener;
import com.baidu.bair.ext.svc.storage.StorageManager;
import com.baidu.bair.impl.util.DownloadUtil;

import java.util.List;

public final class TaskService implements StorageManager {

    /**
     * Null until init runs. It is passed to every getInstance call but only matters when the
     * manager does not exist yet.
     */
    private Context context;

    @Override
    public final int init(Context acontext) {
        context = acontext;
        TaskManager.getInstance(context).start();
        return 0;
    }

    @Override
    public final void release() {
        TaskManager.getInstance(context).stop();
    }

    @Override
    public final boolean resumeTask(String taskId, StorageListener callback) {
        DownloadUtil.checkNotNull(taskId);
        // A callback is required because resuming replaces the request's old callback.
        DownloadUtil.checkNotNull(callback);
        return TaskManager.getInstance(context).resumeTask(taskId, callback);
    }

    @Override
    public final boolean pauseTask(String taskId) {
        DownloadUtil.checkNotNull(taskId);
        return TaskManager.getInstance(context).pauseTask(taskId);
    }

    @Override
    public final String download(String url, String path, StorageConfig config, StorageListener callback) {
        DownloadUtil.checkNotNull(url);
        DownloadUtil.checkNotNull(path);
        DownloadUtil.checkNotNull(config);
        DownloadUtil.checkNotNull(config.flags);
        // Returns the task tag, or null when addTask rejects the URL or timing.
        return TaskManager.getInstance(context).addTask(url, path, config, callback);
    }

    @Override
    public final boolean cancelTask(String taskId) {
        DownloadUtil.checkNotNull(taskId);
        return TaskManager.getInstance(context).cancelTask(taskId);
    }

    @Override
    public final StorageEntry getTaskInfo(String taskId) {
        DownloadUtil.checkNotNull(taskId);
        return TaskManager.getInstance(context).getTaskInfo(taskId);
    }

    @Override
    public final List list() {
        return TaskManager.getInstance(context).getAllTaskInfo();
    }

}
