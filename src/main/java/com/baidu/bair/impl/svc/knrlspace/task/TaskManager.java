/*
 * Keeps the process-wide table of download requests, keyed by tag, and runs a DownloadDispatcher
 * on its own thread. addTask checks the URL and timing, then gives the request to the dispatcher,
 * which adds and drops table entries through TaskInserter and TaskRemover. Cancel, pause and
 * resume look up a request, change its status and push it to one of the dispatcher's queues, then
 * wake it. start and stop are reference counted: only the first start launches the thread, and
 * only the last stop interrupts it and clears the table.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import android.content.Context;

import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.ext.svc.storage.StorageListener;
import com.baidu.bair.impl.util.DownloadUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TaskManager {

    /**
     * Volatile for the double-checked lock in getInstance.
     */
    private static volatile TaskManager instance = null;

    private Context context;

    private DownloadDispatcher worker;

    //最好是ConcurrentHashmap， 这样多线程读写都安全
    Map tasks;

    private Object lock = new Object();

    /**
     * Number of start calls minus number of stop calls.
     */
    private AtomicLong refCount;

    /**
     * A Thread can be started only once, so start replaces this thread when it has already run.
     */
    private Thread thread;

    private RequestHandler removeListener;

    private RequestFilter insertListener;

    /**
     * Only the context from the first getInstance call is kept; later callers get the existing
     * instance whatever context they pass.
     */
    private TaskManager(Context context) {
        this.context = context;
        refCount = new AtomicLong(0L);
        tasks = new ConcurrentHashMap();
        removeListener = new TaskRemover(this);
        insertListener = new TaskInserter(this);
        worker = new DownloadDispatcher(context, removeListener, insertListener);
        thread = new Thread(worker);
    }

    public static TaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager(context);
                }
            }
        }
        return instance;
    }


    public final void start() {
        // Only the call that moves the count from 0 to 1 starts the thread. For example, start,
        // start, stop leaves the count at 1 and the thread still running.
        if (refCount.getAndIncrement() == 0) {
            // A thread that is no longer NEW was started by an earlier start/stop cycle. Starting
            // it again would throw IllegalThreadStateException, so a new dispatcher and thread are
            // built first.
            if (thread.getState() != Thread.State.NEW) {
                worker = new DownloadDispatcher(context, removeListener, insertListener);
                thread = new Thread(worker);
            }
            thread.start();
        }
    }

    public final void stop() {
        // Only the stop that brings the count back to zero shuts down; earlier stops just
        // decrement it.
        if (refCount.decrementAndGet() == 0) {
            thread.interrupt();
            tasks.clear();
            thread.interrupt();
        }
    }

    /**
     * Callers already hold lock; this method also locks on this. It sets status 4 and gives the
     * request to the dispatcher. It returns false when the tag is not in the table.
     */
    private boolean cancelTaskLocked(String taskId) {
        boolean exist = false;
        synchronized (this) {
            DownloadRequest request = (DownloadRequest) tasks.get(taskId);
            if (request != null) {
                request.setStatus(4);
                worker.submitSend(request);
                exist = true;
            }
        }
        return exist;

    }

    private boolean pauseTaskLocked(String taskId) {
        boolean exist = false;
        synchronized (this) {
            DownloadRequest request = (DownloadRequest) tasks.get(taskId);
            if (request != null) {
                // Status 2 marks the request as paused. It goes onto pauseQueue, and the signal
                // wakes the dispatcher to act on it.
                request.setStatus(2);
                worker.pauseQueue.add(request);
                worker.wakeSignal.signal();
                exist = true;
            }
        }
        return exist;
    }

    private boolean resumeTaskLocked(String taskId, StorageListener callback) {
        boolean result = false;
        synchronized (this) {
            DownloadRequest request = (DownloadRequest) tasks.get(taskId);
            // Only a request in status 2 can be resumed. Its status goes back to 0, and the new
            // callback replaces the old one, so later events reach the caller who resumed it.
            if (request != null && request.getStatus() == 2) {
                request.setStatus(0);
                request.setCallback(callback);
                worker.completeQueue.add(request);
                worker.wakeSignal.signal();
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the new request's tag, or null when the URL or timing is rejected.
     */
    public final String addTask(String url, String filePath, StorageConfig config, StorageListener callback) {
        try {
            // The URL object is thrown away; building it only serves to reject malformed strings.
            new URL(url);
        } catch (MalformedURLException e) {
            TaskLog.error("url invalid");
            return null;
        }
        if (config.delayTime > 0) {
            // timeout is multiplied by 1000 before the comparison. For example, timeout 30 allows
            // a delayTime of up to 30000.
            if (config.delayTime > config.timeout * 1000L) {
                return null;
            }
            TaskLog.info("add delay task");
        } else if (config.expireTime > 0) {
            TaskLog.info("add timer task");
            // expireTime is read as a wall-clock time in milliseconds. A time already past is
            // rejected; otherwise it becomes a delay relative to now. For example, now plus 5000
            // gives delayTime 5000. The caller's config object is changed.
            long expire = config.expireTime;
            long now = System.currentTimeMillis();
            if (expire < now) {
                return null;
            }

            if (expire + config.timeout < now) {
                return null;
            }
            config.delayTime = expire - now;
        } else {
            TaskLog.info("add normal task");
        }
        DownloadRequest request = new DownloadRequest(url, filePath, config, callback);
        worker.scheduleTask(request);
        // The tag is the key that callers pass to cancel, pause, resume and getTaskInfo.
        return request.info.tag;
    }

    public final boolean cancelTask(String taskId) {
        synchronized (lock) {
            if (!cancelTaskLocked(taskId)) {
                TaskLog.error("cancel task failed!");
                return false;
            }
        }
        TaskLog.info("cancel task true!");
        return true;
    }

    public final boolean pauseTask(String taskId) {
        synchronized (lock) {
            if (!pauseTaskLocked(taskId)) {
                TaskLog.error("pasue task failed!");
                return false;
            }
        }
        TaskLog.info("pasue task true!");
        return true;
    }

    public final boolean resumeTask(String taskId, StorageListener callback) {
        synchronized (lock) {
            if (!resumeTaskLocked(taskId, callback)) {
                TaskLog.error("resume task failed!");
                return false;
            }
        }
        TaskLog.info("resume task true!");
        return true;
    }


    public final StorageEntry getTaskInfo(String taskId) {
        DownloadRequest request;
        DownloadUtil.checkNotNull(taskId);
        synchronized (lock) {
            request = (DownloadRequest) tasks.get(taskId);
            if (request == null) {
                TaskLog.error("The task: " + taskId + " don't exist!");
                return null;
            }
        }
        TaskLog.info("get taskinfo: " + taskId);
        // Returns the request's own info object, so the caller sees later changes to it.
        return request.info;
    }

    public final List getAllTaskInfo() {
        List<StorageEntry> result = new ArrayList<StorageEntry>();
        synchronized (lock) {
            for (Object o : tasks.keySet()) {
                // Each key is looked up again, and an entry removed between the key walk and the
                // get is skipped.
                DownloadRequest request = (DownloadRequest) tasks.get(o);
                if (request != null) {
                    result.add(request.info);
                }
            }
            TaskLog.info("get all taskinfo: ");
        }
        return result;
    }

}
