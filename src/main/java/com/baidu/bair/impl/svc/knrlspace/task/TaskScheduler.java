/*
 * Runs one download in a Store for all the DownloadRequests added to it, keyed by info.tag.
 * selectNextTask picks a current request that fits the network, buildTaskInfo turns it into a
 * RequestBuilder, and the store loads that builder. Store events come back through TaskListener
 * and ProgressListener into onStart, onProgress, onSuccess, onFailure and onCancel. Each event
 * updates the shared StorageEntry in request, and updateRequest copies it onto every unfinished
 * request before dispatching that request. The resetPending and cancelled flags turn the next
 * store end event into a fresh selection instead of a final result.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import com.baidu.bair.ext.util.common.file.FileMover;
import com.baidu.bair.ext.svc.monitor.Monitor;
import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.ext.svc.store.ContentPayload;
import com.baidu.bair.ext.svc.store.ProgressCallback;
import com.baidu.bair.ext.svc.store.RequestBuilder;
import com.baidu.bair.ext.svc.store.StateListener;
import com.baidu.bair.ext.svc.store.Store;
import com.baidu.bair.impl.util.FileHashUtil;
import com.baidu.bair.impl.common.util.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 下载调度
 */
public class TaskScheduler {
    
    /**
     * Set by cancelRequest when the running request is cancelled and no other request can use the
     * download. While it is true, onStart is ignored and onCancel reselects instead of finishing.
     */
    protected boolean cancelled = false;
    /**
     * Set when a request with the same url but another md5 arrives during a running download. The
     * next end event from the store then restarts selection instead of reporting a result.
     */
    protected boolean resetPending = false;
    // 1 pending, 2 started, 3 running, 4 downloading, 5 cancelled, 6 failed, 7 succeeded
    protected int status;
    /**
     * Written into each added request's tag and into the task entry, so both can be matched to
     * this task.
     */
    protected String taskId = UUID.randomUUID().toString();
    /**
     * Maps info.tag to request; the loops below follow HashMap order, so the first match is not
     * the first request added.
     */
    protected Map requests;
    protected DownloadRequest current;
    /**
     * Task-level entry rebuilt for each download. Its status uses request codes, which pair with
     * the task status as follows: entry 1 with task 3, 3 with 4, 4 with 5, 6 with 6 and 5 with 7.
     */
    protected StorageEntry request;
    protected RequestBuilder task;
    private Store downloader;
    private Monitor network;
    protected TaskDispatcher dispatcher;
    protected StateListener taskCallback;
    protected ProgressCallback progressCallback;

    /**
     * Status starts at 1 so the initial request can join. That request is added only if its status
     * is 0, but it becomes current either way.
     */
    public TaskScheduler(DownloadRequest initialRequest, TaskDispatcher dispatcher, Store downloader, Monitor network) {
        this.downloader = downloader;
        this.network = network;
        this.current = initialRequest;
        this.dispatcher = dispatcher;
        this.taskCallback = new TaskListener(this);
        this.progressCallback = new ProgressListener(this);
        this.requests = new HashMap();
        this.status = 1;
        addRequest(initialRequest);
    }

    /**
     * 添加一个新的请求至当前任务，并更新状态
     * @param req 新添加的请求
     * @return 是否添加成功
     */
    public final boolean addRequest(DownloadRequest req) {
        // Only requests at status 0 join, and a null request is refused.
        if (req != null && req.getStatus() == 0) {
            synchronized (this) {
                // A finished task (5, 6 or 7) accepts no more requests. A duplicate tag is also
                // refused and leaves the map unchanged.
                if (status == 5 ||status == 6 || status == 7) {
                    return false;
                }
                if (requests.get(req.info.tag) == null) {
                    req.tag = taskId;
                    requests.put(req.info.tag, req);
                    // Brings the newcomer to the task's state. For example, a task at 4 sets the
                    // request to 3 and one at 3 sets it to 1; at 1 and 2 the request stays at 0.
                    switch (status) {
                        case 1:
                            req.setStatus(0);
                            break;
                        case 2:
                            break;
                        case 3:
                            req.setStatus(1);
                            break;
                        case 4:
                            req.setStatus(3);
                            break;
                        case 5:
                            req.setStatus(4);
                            break;
                        case 6:
                            req.setStatus(6);
                            break;
                        case 7:
                            req.setStatus(5);
                            break;
                        default:
                            TaskLog.error("err task status");
                    }
                    TaskLog.info("add request to list : " + req.info.tag);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从请求列表中移除某一请求
     * @param requestTag 被移除的请求Tag
     * @return 是否移除成功
     */
    public final boolean removeRequest(String requestTag) {
        // A null tag returns false without logging, and nothing is dispatched here.
        if (requestTag != null) {
            synchronized (this) {
                if (requests.get(requestTag) != null) {
                    requests.remove(requestTag);
                    TaskLog.info("remove request from list : " + requestTag);
                    return true;
                }
                TaskLog.info("request " + requestTag + " not exist");
            }
        }
        return false;
    }

    /**
     * Returns -2 when the first request has no md5, -1 when only the second lacks one, 0 when both
     * match ignoring case and 1 when they differ. For example, 'AB' and 'ab' give 0.
     */
    private static int compareRequests(DownloadRequest first, DownloadRequest second) {
        if (first.config.md5 == null) {
            return -2;
        }
        if (second.config.md5 == null) {
            return -1;
        }
        return second.config.md5.toLowerCase().equals(first.config.md5.toLowerCase()) ? 0 : 1;
    }

    /**
     * 判断两个请求是否为同个任务
     * @param first 请求1
     * @param second 请求2
     * @return 是否为同个任务
     */
    protected static boolean isSameTask(DownloadRequest first, DownloadRequest second) {
        // Requests belong to the same task only when their urls are exactly equal; md5 is not
        // compared here.
        return second.info.url.equals(first.info.url);
    }

    /**
     * 检查新请求是否可由当前任务处理，必要时重置任务
     * @param req 新的请求
     * @return 是否由当前任务处理
     */
    public boolean onRequestChanged(DownloadRequest req) {
        // A finished task never takes on a new request.
        if (status == 5 || status == 6 || status == 7) {
            return false;
        }
        Iterator iterator = requests.keySet().iterator();
        while (iterator.hasNext()) {
            DownloadRequest request = (DownloadRequest) requests.get(iterator.next());
            // An equal md5 is enough, even when the url differs.
            if (compareRequests(req, request) == 0) {
                return true;
            }
            // Same url with a different md5: a running task (2, 3 or 4) marks a reset if the store
            // knows the current tag, while a task in any other state restarts selection at once. A
            // missing md5 on either side still counts as handled, with no reset.
            if (isSameTask(req, request)) {
                if (compareRequests(req, request) == 1) {
                    if (status == 4 || status == 2 || status == 3) {
                        if (downloader.exists(current.info.tag)) {
                            resetPending = true;
                        }
                    } else {
                        status = 1;
                        startIfPending();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 任务是否为空闲状态
     * @return 是否为空闲状态
     */
    public final boolean isIdle() {
        // True once the task has finished or holds no requests.
        return status == 7 || status == 6 || status == 5 || requests.size() == 0;
    }

    /**
     * 任务是否为等待状态，如果为等待状态，则执行创建当前任务的信息
     * @return 是否创建成功
     */
    public final boolean startIfPending() {
        // Only a pending task runs selection; any other status reports true because it is already
        // under way. A pending reset is cleared because the new selection replaces it.
        synchronized (this) {
            if (status == 1) {
                if (resetPending) {
                    resetPending = false;
                }
                return selectNextTask();
            }
            return true;
        }
    }

    /**
     * 取消某一请求
     * @param req 被取消的请求
     * @return 是否成功取消
     */
    public final boolean cancelRequest(DownloadRequest req) {
        // Dispatches the request's callback first but leaves the request in the map. Returns true
        // only when it was the sole request; with several requests it returns false after deciding
        // whether the download goes on.
        synchronized (this) {
            if (requests.get(req.info.tag) != null) {
                dispatcher.dispatch(req);
                if (requests.size() == 1) {
                    if (status == 4 || status == 2 || status == 3) {
                        TaskLog.info("task stop and remove and then callback to user " + req.info.tag);
                        downloader.exists(task.requestId);
                    }
                    return true;
                }
                // If another live request can use the download, the download keeps running.
                // Otherwise a running download is flagged cancelled, so the store's cancel event
                // leads to a new selection.
                if (hasOtherActive(req)) {
                    TaskLog.info("task include other task, just remove and callback to user " + req.info.tag);
                } else {
                    if (status == 4 || status == 2 || status == 3) {
                        cancelled = true;
                        downloader.exists(task.requestId);
                    }
                    TaskLog.info("reset task because request which is running is canceled." + req.info.tag);
                }
            }
        }
        return false;
    }

    /**
     * 获取TaskId
     * @return TaskId
     */
    public final String getTaskId() {
        return taskId;
    }

    /**
     * Replaces the task entry each time and returns null for a config type other than 1 or 2. Type
     * 1 puts the path into method and type 2 puts it into host.
     */
    protected RequestBuilder buildTaskInfo() {
        RequestBuilder config = new RequestBuilder();
        request = new StorageEntry();
        request.tag = taskId;
        request.url = current.info.url;
        request.path = current.info.path;
        config.url = request.url;
        config.listener = taskCallback;
        config.progressCallback = progressCallback;
        // netType and overwrite are copied as given into bufferSize and followRedirects.
        config.bufferSize = current.config.netType;
        config.followRedirects = current.config.overwrite;
        // A timeout or cache time of zero or less leaves the builder defaults; the builder's timeout
        // is in milliseconds.
        if (current.config.timeout > 0) {
            config.timeout = current.config.timeout * 1000L;
        }
        // A positive toMemSize turns caching on and is copied as given into timeoutMs.
        if (current.config.toMemSize > 0) {
            config.cached = true;
            config.timeoutMs = current.config.toMemSize;
        }
        if (1 == current.config.type) {
            config.method = request.path;
        } else if (2 == current.config.type) {
            config.host = request.path;
        } else {
            return null;
        }
        return config;
    }

    /**
     * 从当前请求列表中，挑选当前合适的一个请求进行下载，如失败同步返回状态
     * @return 下载是否执行
     */
    protected final boolean selectNextTask() {
        // Picks the first unfinished request whose netType bitmask overlaps the current
        // network priority, for example 0b010 & 0b011 selects it.
        boolean isSelected = false;
        int currentNetType = network.getPriority();
        Iterator iterator = requests.keySet().iterator();
        while (iterator.hasNext()) {
            DownloadRequest request = (DownloadRequest) requests.get(iterator.next());
            if (!isFinished(request)) {
                if ((request.config.netType & currentNetType) != 0) {
                    isSelected = true;
                    current = request;
                    break;
                }
            } else {
                continue;
            }
        }
        // With no match, each unfinished request that does not wait for network fails with status
        // 6 and is dispatched. The task itself becomes 6 only when it holds a single request, and
        // true is still returned.
        if (!isSelected) {
            Iterator it = requests.keySet().iterator();
            while (it.hasNext()) {
                DownloadRequest req = (DownloadRequest) requests.get(it.next());
                if (!isFinished(req) && !req.config.waitForNetwork) {
                    if (requests.size() == 1) {
                        status = 6;
                    }
                    req.setStatus(6);
                    dispatcher.dispatch(req);
                }
            }
            return true;
        }
        task = buildTaskInfo();
        boolean success = true;
        // A non-null load result moves the task to 2; otherwise false is returned and the status
        // stays as it was.
        if (downloader.load(task) != null) {
            status = 2;
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Dropped while a reset or cancel is pending. Otherwise task status 3 and entry status 1, with
     * the start time, are pushed to every live request.
     */
    protected final void onStart() {
        synchronized (this) {
            if (resetPending || cancelled) {
                return;
            }
            status = 3;
            this.request.status = 1;
            this.request.startTime = System.currentTimeMillis();
            updateAllRequests();
            TaskLog.info("task start: " + taskId);
        }
    }

    protected final void onCancel() {
        synchronized (this) {
            // The store's cancel ends the replaced download. Status is set to 3, selectNextTask
            // starts the next download (moving to 2 on a successful load), and only then are both
            // flags cleared.
            if (resetPending || cancelled) {
                status = 3;
                this.selectNextTask();
                TaskLog.info("reset task: " + taskId);
                resetPending = false;
                cancelled = false;
                return;
            }
            // A real cancel sets task 5 and entry status 4 and records the end time. It then sends
            // a stats report, ignoring any exception from it, and flushes.
            status = 5;
            this.request.status = 4;
            this.request.endTime = System.currentTimeMillis();
            updateAllRequests();
            TaskLog.info("task cancel: " + taskId);
            StatsReporter statsReporter = StatsReporter.getInstance();
            StorageConfig config = current.config;

            try {
                statsReporter.reportBucket(config, 6);
            } catch (Exception ignored) {

            }

            statsReporter.statsCollector.flush();
        }
    }

    protected final void onFailure(ContentPayload error) {
        synchronized (this) {
            // Only a pending reset restarts here; the cancelled flag alone lets the failure finish
            // normally.
            if (resetPending) {
                status = 3;
                this.selectNextTask();
                TaskLog.info("reset task: " + taskId);
                resetPending = false;
                return;
            }
            status = 6;
            this.request.status = 6;
            this.request.endTime = System.currentTimeMillis();
            // Store error types map to error codes: 4 gives 5, 8 gives 2, 16 gives 1, 32 gives 3,
            // 64 gives 4, 128 gives 6 and anything else gives 9.
            switch (error.type) {
                case 4:
                    this.request.errorCode = 5;
                    break;
                case 8:
                    this.request.errorCode = 2;
                    break;
                case 16:
                    this.request.errorCode = 1;
                    break;
                case 32:
                    this.request.errorCode = 3;
                    break;
                case 64:
                    this.request.errorCode = 4;
                    break;
                case 128:
                    this.request.errorCode = 6;
                    break;
                default:
                    this.request.errorCode = 9;
                    break;
            }
            // handleFailure may start a retry or wait before the failure is reported. Either way
            // the stats bucket below is chosen from the error code: 1 to 8, 2 to 7, 5 to 9 and
            // others to 10.
            handleFailure();
            TaskLog.info("task failed: " + taskId);
            StatsReporter statsReporter = StatsReporter.getInstance();
            StorageConfig config = current.config;

            switch (this.request.errorCode) {
                case 1:
                    statsReporter.reportBucket(config, 8);
                    break;
                case 2:
                    statsReporter.reportBucket(config, 7);
                    break;
                case 5:
                    statsReporter.reportBucket(config, 9);
                    break;
                default:
                    statsReporter.reportBucket(config, 10);
                    break;
            }

            statsReporter.statsCollector.flush();
        }
    }

    protected void onSuccess(ContentPayload payload) {
        synchronized (this) {
            // As in onFailure, a pending reset reselects instead of finishing.
            if (resetPending) {
                status = 3;
                this.selectNextTask();
                TaskLog.info("reset task: " + taskId);
                resetPending = false;
                return;
            }
            status = 7;
            this.request.status = 5;
            this.request.endTime = System.currentTimeMillis();
            // The md5 comes from the in-memory data when there is any, otherwise from the file at
            // the task path.
            if (payload.data != null) {
                this.request.data = payload.data;
                this.request.md5 = FileHashUtil.bytesMd5(payload.data);
            } else {
                this.request.md5 = FileHashUtil.fileMd5(this.request.path);
            }
            // Copies go first. A failed copy sets its request to 6, so updateAllRequests skips it
            // instead of reporting success. Requests that were copied report their new path.
            this.moveFiles();
            this.updateAllRequests();
            TaskLog.info("task success: " + taskId);
            StatsReporter.getInstance().reportResult(current.config, request);
        }
    }

    /**
     * The parameter current is the downloaded byte count and hides the field. The first event
     * moves the task to 4 and the entry to 3. Every event pushes total, downloaded and speed to
     * all live requests.
     */
    protected final void onProgress(long current, long total, long speed) {
        synchronized (this) {
            if (4 != status) {
                status = 4;
                this.request.status = 3;
            }

            this.request.total = total;
            this.request.downloaded = current;
            this.request.speed = speed;
            this.updateAllRequests();
        }
    }

    /**
     * Gives each other live request its own copy of the downloaded file when its path differs from
     * current's. An existing target file is deleted before copying from current's path.
     */
    protected void moveFiles() {
        Iterator iterator = requests.keySet().iterator();
        while (iterator.hasNext()) {
            DownloadRequest req = (DownloadRequest) requests.get(iterator.next());
            if (req != current && !isFinished(req) && !req.info.path.equals(current.info.path)) {
                try {
                    String fileStd = req.info.path;
                    // Without overwrite the target path is resolved through FileMover first.
                    if (!req.config.overwrite) {
                        fileStd = FileMover.toUniquePath(req.info.path);
                    }
                    File of = new File(current.info.path);
                    File tf = new File(fileStd);
                    if (tf.exists()) {
                        tf.delete();
                    }
                    FileUtils.copyFile(of, tf);
                    req.info.path = fileStd;
                } catch (IOException e) {
                    req.info.errorCode = 4;
                    req.setStatus(6);
                    dispatcher.dispatch(req);
                }
            }
        }
    }

    /**
     * Decides after a failure: requests that wait for network are kept, error 2 retries while
     * its retries are below config.retryCount, error 5 retries if the request fits the current
     * network; all others are reported with the failure.
     */
    private void handleFailure() {
        boolean hasWait = false;
        DownloadRequest newCurrent = null;
        Iterator iterator = requests.keySet().iterator();
        while (iterator.hasNext()) {
            DownloadRequest req = (DownloadRequest) requests.get(iterator.next());
            // Waiting applies only to error codes 5 and 1; such requests get no failure callback
            // now.
            if ((request.errorCode == 5 || request.errorCode == 1) && (req.config.waitForNetwork)) {
                hasWait = true;
                continue;
            }
            // Example: with config.retryCount 2 and 0 retries used, the count becomes 1 and the
            // request is retried; once two retries are used, the request fails. Every eligible
            // request spends a retry, but only the first becomes current.
            if (request.errorCode == 2 && req.config.retryCount > req.retryCount.get()) {
                req.retryCount.incrementAndGet();
                if (null == newCurrent) {
                    newCurrent = req;
                }
                continue;
            }
            if (request.errorCode == 5 && (req.config.netType
                    & network.getPriority()) != 0) {
                if (null == newCurrent) {
                    newCurrent = req;
                }
                continue;
            }
            // Any request not kept or retried receives the failure through updateRequest.
            updateRequest(req);
        }
        if (newCurrent != null) {
            // Retry: status passes through 1 and is set to 2 before load is called with the new
            // current.
            status = 1;
            current = newCurrent;
            task = buildTaskInfo();
            status = 2;
            downloader.load(task);
        } else if (hasWait) {
            // Only waiting requests are left, so selection runs again; requests that still do not
            // fit the network stay pending.
            status = 1;
            startIfPending();
        }
    }

    protected final void updateAllRequests() {
        Iterator iterator = requests.keySet().iterator();
        while (iterator.hasNext()) {
            DownloadRequest req = (DownloadRequest) requests.get(iterator.next());
            updateRequest(req);
        }
    }

    private void updateRequest(DownloadRequest req) {
        // Skips finished requests; the others copy progress, times and md5 from the task entry.
        if (!isFinished(req)) {
            req.info.total = request.total;
            req.info.downloaded = request.downloaded;
            req.info.speed = request.speed;
            req.info.startTime = request.startTime;
            req.info.endTime = request.endTime;
            req.info.md5 = request.md5;
            // On success, a request with an expected md5 fails with error 8 and its file is
            // deleted when that md5 differs, ignoring case, from the computed one. An expected md5
            // that is null or the text "null" skips this check.
            if (request.status == 5 && req.config.md5 != null
                    && !req.config.md5.equals("null") && request.md5 != null
                    && !request.md5.toLowerCase().equals(
                    req.config.md5.toLowerCase())) {
                req.info.errorCode = 8;
                req.info.status = 6;
                new File(req.info.path).delete();
            } else {
                req.info.errorCode = request.errorCode;
                req.info.status = request.status;
            }
            // Each live request is dispatched on every update, and dispatch also writes its state
            // to the stored record.
            dispatcher.dispatch(req);
        }
    }

    private static boolean isFinished(DownloadRequest req) {
        // Request statuses 2, 4, 5 and 6 are final; 0, 1 and 3 are still live.
        switch (req.getStatus()) {
            case 2:
            case 4:
            case 5:
            case 6:
                return true;
        }
        return false;
    }

    private boolean hasOtherActive(DownloadRequest req) {
        // Cancelling a request other than current leaves the download alone. For current it
        // returns true if another live request fits the network. Otherwise it fails every other
        // live request that does not wait for network and returns false.
        if (current == req) {
            int currentNetType = network.getPriority();
            Iterator iterator = requests.keySet().iterator();
            while (iterator.hasNext()) {
                DownloadRequest request = (DownloadRequest) requests.get(iterator.next());
                if (!isFinished(request) && req != request && (request.config.netType & currentNetType) != 0) {
                    return true;
                }
            }
            Iterator it = requests.keySet().iterator();
            while (it.hasNext()) {
                DownloadRequest r = (DownloadRequest) requests.get(it.next());
                if (!isFinished(r) && req != r && !r.config.waitForNetwork) {
                    if (requests.size() == 1) {
                        status = 6;
                    }
                    r.setStatus(6);
                    dispatcher.dispatch(r);
                }
            }
            return false;
        }
        return true;
    }
}
