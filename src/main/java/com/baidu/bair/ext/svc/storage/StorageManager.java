package com.baidu.bair.ext.svc.storage;

import com.baidu.bair.ext.svc.ServiceLifecycle;

import java.util.List;

/**
 * Up/download service ("svc:updownload"). The user side relays each call to the kernel side as a
 * BPC request whose op code is noted on the method.
 */
public interface StorageManager extends ServiceLifecycle {

    /**
     * op 1: queues a task that moves url to or from path.
     * @return the task id (config.tag), or null if the task was refused
     */
    String download(String url, String path, StorageConfig config, StorageListener listener);

    /**
     * op 2: cancels a task.
     */
    boolean cancelTask(String taskId);

    /**
     * op 3: pauses a task.
     */
    boolean pauseTask(String taskId);

    /**
     * op 4: resumes a paused task, reporting to the given listener.
     */
    boolean resumeTask(String taskId, StorageListener listener);

    /**
     * op 5: the entry of one task, or null.
     */
    StorageEntry getTaskInfo(String taskId);

    /**
     * op 6: the entries of all tasks.
     */
    List list();
}
