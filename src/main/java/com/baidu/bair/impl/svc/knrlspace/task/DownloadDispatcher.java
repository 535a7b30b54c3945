/*
 * Runs the download dispatch loop on its own thread. On start it binds the network store and
 * monitor, starts the callback worker, and turns stored download records back into requests. It
 * then repeatedly empties the remove, cancel, pause, complete and add queues in that order and
 * sleeps on wakeSignal. Callers on other threads enqueue a request and signal. Running tasks live
 * in taskMap under their task id, waiting requests in pendingRequests and delayed ones in
 * delayQueue. Finished or failed requests are handed to callbackRunner.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import android.content.Context;

import com.baidu.bair.ext.svc.monitor.LevelListener;
import com.baidu.bair.ext.svc.monitor.Monitor;
import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.ext.svc.store.Store;
import com.baidu.bair.ext.util.common.file.FileMover;
import com.baidu.bair.impl.common.sync.WakeSignal;
import com.baidu.bair.impl.common.util.io.FileUtils;
import com.baidu.bair.impl.svc.knrlspace.KernelServiceFramework;
import com.baidu.bair.impl.svc.knrlspace.task.record.DownloadRecord;
import com.baidu.bair.impl.svc.knrlspace.task.record.DownloadRecordManager;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * 调度线程，负责管理所有的下载任务
 *
 */
public final class DownloadDispatcher implements Runnable {
  private Context context;
  private Store downloadRequestor;
  private Monitor downloadManager;
  /**
   * Filter whose accept sees every request first in scheduleTask, before any timer or queue.
   */
  private RequestFilter listener;
  /**
   * Enqueues into removeQueue; it is given to callbackRunner, so cleanup requests come back
   * through this loop.
   */
  private RequestHandler clearCallback;
  /**
   * Outside handler told about each request drained from removeQueue, whether or not a task was
   * found for it.
   */
  private RequestHandler taskCleaner;
  //引用flag作为等待信号
  WakeSignal wakeSignal;
  //存储任务的消息队列
  private Queue addQueue;
  //取消任务的消息队列
  private Queue sendQueue;
  //清理任务的消息队列
  Queue removeQueue;
  //暂停任务的消息队列
  Queue pauseQueue;
  //完成任务的消息队列
  Queue completeQueue;
  //TaskID和DownloadTask的键值对，用来检索相应的下载任务
  Map taskMap;
  //当前网络等级的监听者，用来恢复该等级下的所有任务
  private LevelListener callbackListener;

  /**
   * Persisted download records, used to store new type-1 requests and to find downloads that
   * already completed.
   */
  private DownloadRecordManager taskStore;
  private TaskEntry taskLoader;
  private TaskDispatcher callbackRunner;
  /**
   * Requests in the waiting state, looked up by their info.tag.
   */
  private TaskRegistry pendingRequests;
  /**
   * Holds requests whose delayTime is positive until their delay ends.
   */
  private TimeoutManager delayQueue;

  /**
   * Order matters: clearCallback and taskStore must exist before callbackRunner is built, and
   * callbackRunner before pendingRequests and delayQueue, which receive it. The network store and
   * monitor are not bound here but at the start of run.
   */
  public DownloadDispatcher(Context context, RequestHandler taskCleaner, RequestFilter listener) {
    this.context = context;
    this.taskCleaner = taskCleaner;
    this.listener = listener;
    wakeSignal = new WakeSignal();
    this.clearCallback = new ClearQueueCallback(this);
    taskStore = new DownloadRecordManager(context);
    taskLoader = new TaskEntry(taskStore, this);
    callbackRunner = new TaskDispatcher(this.clearCallback, taskStore);
    pendingRequests = new TaskRegistry(callbackRunner, this);
    delayQueue = new TimeoutManager(callbackRunner, this);
    addQueue = new ConcurrentLinkedQueue();
    sendQueue = new ConcurrentLinkedQueue();
    removeQueue = new ConcurrentLinkedQueue();
    pauseQueue = new ConcurrentLinkedQueue();
    completeQueue = new ConcurrentLinkedQueue();
    taskMap = new ConcurrentHashMap();
    callbackListener = new ListenerAdapter(this);
  }

  @Override
  public final void run() {
    // Bound lazily on the dispatch thread and kept if run is entered again.
    if (downloadRequestor == null) {
      downloadRequestor = KernelServiceFramework.InstanceHolder.getInstance().getHttpNetwork();
    }
    if (downloadManager == null) {
      downloadManager = KernelServiceFramework.InstanceHolder.getInstance().getNetMonitor();
    }
    //开始监听网络的变化（仅网络等级）
    downloadManager.accept(callbackListener);
    //启动工作线程
    TaskDispatcher dispatcher = callbackRunner;
    // The running flag keeps the worker thread from being started twice, which Thread.start would
    // reject.
    if (!dispatcher.running.get()) {
      dispatcher.worker.start();
      dispatcher.running.set(true);
      TaskLog.info("callback work thread start");
    }
    //载入之前未完成的下载任务
    TaskEntry loader = taskLoader;
    DownloadRecordManager recordManager = loader.taskInfo;
    // Every stored record is read; expired ones are deleted and the rest are filtered by status
    // before any is scheduled.
    List records = recordManager.dbHelper.queryAll();
    List pendingRecords = new LinkedList();
    for (DownloadRecord record : (List<DownloadRecord>) records) {
      // A record whose own expiry has passed is deleted, e.g. created 10s ago with invalidTime 5
      // means 5000ms overdue.
      if (record.createTime + record.invalidTime * 1000L < System.currentTimeMillis()) {
        recordManager.dbHelper.delete(record.url);
        continue;
      }
      //超过30天的记录直接删除
      if (record.createTime + 2592000000L < System.currentTimeMillis()) {
        recordManager.dbHelper.delete(record.url);
        continue;
      }
      // Only statuses 0 to 3 are resumed; records in any other status are skipped but stay stored.
      if (record.status != 0 && record.status != 1 && record.status != 2 && record.status != 3) {
        continue;
      }
      pendingRecords.add(record);
    }
    // Each kept record is rebuilt into a config and a request carrying its saved progress.
    for (DownloadRecord record : (List<DownloadRecord>) pendingRecords) {
      StorageConfig config = new StorageConfig();
      config.taskType = record.taskType;
      config.toMemSize = record.toMemSize;
      // Remaining life in milliseconds; timeout (seconds) is only overwritten when some time is left.
      long remaining = record.createTime + record.invalidTime * 1000L - System.currentTimeMillis();
      if (remaining > 0L) {
        config.timeout = remaining / 1000L;
      }
      // The literal text "null" marks an absent expected md5, as stored in the record.
      if (!record.expectedMd5.equals("null")) {
        config.md5 = record.expectedMd5;
      }
      config.retryCount = record.tryCount;
      config.autoStart = record.autoStart;
      config.overwrite = record.overwrite;
      config.delayTime = record.delayTime;
      config.auto = record.auto;
      config.netType = record.netType;
      DownloadRequest request = new DownloadRequest(record.url, record.location, config, null);
      request.setTag(record.tag);
      // A record saved in status 2 stays waiting; any other kept status resumes as 0 when
      // autoStart is set and waits as 2 otherwise, and dispatchNew puts waiting ones into
      // pendingRequests.
      if (record.status != 2) {
        if (record.autoStart) {
          request.setStatus(0);
        } else {
          request.setStatus(2);
        }
      } else {
        request.setStatus(2);
      }
      request.info.total = record.total;
      request.info.downloaded = record.downloaded;
      // Time passes between the two loops, so a record that expired in between is still scheduled
      // but marked failed with error 6, which dispatchNew sends straight to a callback; with
      // remaining at, say, -200 ms, timeout keeps the config's own value.
      if (remaining < 0L) {
        request.info.errorCode = 6;
        request.setStatus(6);
      }
      loader.manager.scheduleTask(request);
      TaskLog.info("find none complete task: " + record.url + "  " + record.location + "  " + record.status);
    }
    // Each pass empties all five queues before waiting again; once the thread is interrupted the
    // loop ends, the worker is stopped and the listener is handed back.
    while(!Thread.currentThread().isInterrupted()) {
      //查看是否需要清理
      removeTasks();
      //处理取消请求
      sendPending();
      //查看是否需要暂停
      pauseTasks();
      //清理所有的完成任务
      cleanupCompleted();
      //启动新的下载任务
      dispatchNew();
      TaskLog.info("updownload dispatch thread wait ...");
      //沉睡
      wakeSignal.await();
      TaskLog.info("updownload dispatch thread run");
    }
    //如果被中断，结束线程
    TaskDispatcher stoppingDispatcher = callbackRunner;
    // Mirrors the start check: the worker is interrupted only if it was marked running.
    if (stoppingDispatcher.running.get()) {
      stoppingDispatcher.worker.interrupt();
      stoppingDispatcher.running.set(false);
      TaskLog.info("callback work thread stop");
    }
    //不再监听网络
    downloadManager.dispatch(callbackListener);
  }

  //设置超时，延时的请求放入延时队列，其余直接提交
  public final void scheduleTask(DownloadRequest request) {
    listener.accept(request);
    // The cancel timer starts now for the full timeout in seconds, so any time spent in delayQueue
    // counts against it; the timer is also kept on the request as request.timer.
    CancelTask cancelTask = new CancelTask(request, this);
    // The timeout is in seconds.
    cancelTask.setFuture(TimerScheduler.getInstance().schedule(cancelTask, request.config.timeout, TimeUnit.SECONDS));
    request.timer = cancelTask;
    // Requests with a positive delayTime wait in delayQueue; the rest go straight to addQueue.
    if (request.config.delayTime > 0) {
      //放入延时队列等待，时间到执行添加请求
      delayQueue.schedule(request);
    } else {
      submitTask(request);
    }
  }

  /**
   * Callable from any thread: the concurrent queue takes the request and the signal wakes the
   * loop, whose dispatchNew starts it.
   */
  public final void submitTask(DownloadRequest task) {
    addQueue.add(task);
    //激活调度线程
    wakeSignal.signal();
  }

  //提交取消任务请求
  public final void submitSend(DownloadRequest task) {
    // Handled by sendPending on the next pass of the loop.
    sendQueue.add(task);
    wakeSignal.signal();
  }

  //清理完成队列中的任务
  private void cleanupCompleted() {
    // A completed request is taken out of pendingRequests and handed to the registry's manager
    // only when its info.tag is still registered; otherwise it is just dropped from the queue.
    while(completeQueue.size() > 0) {
      DownloadRequest request = (DownloadRequest) completeQueue.poll();
      TaskRegistry taskRegistry = pendingRequests;
      if (taskRegistry.tasks.get(request.info.tag) != null) {
        taskRegistry.tasks.remove(request.info.tag);
        taskRegistry.manager.submitTask(request);
      }
    }
  }

  //启动新的下载任务
  private void dispatchNew() {
    while(addQueue.size() > 0) {
      DownloadRequest request = (DownloadRequest) addQueue.poll();
      // Type-1 requests are stored once per tag, before status routing, so waiting and failed ones
      // also get a record.
      if (request.config.taskType == 1 && taskStore.findByTag(request) == null) {
        DownloadRecordManager recordStore = taskStore;
        DownloadRecord toBeStore = DownloadRecordManager.buildRecord(request);
        recordStore.dbHelper.insert(toBeStore);
      }
      boolean flag = false;
      //等待中的请求放入等待列表，出错的请求直接回调
      if (request.getStatus() == 2) {
        pendingRequests.add(request);
        flag = true;
      } else if (request.getStatus() == 6) {
        generateCallback(request);
        flag = true;
      }

      if (!flag) {
        TaskScheduler compatibleTask = null;
        //遍历现在正在下载的任务，看能否有兼容的(相同原下载任务)
        for (Object object: taskMap.keySet()) {
          TaskScheduler downloadTask = (TaskScheduler) taskMap.get(object);
          if (downloadTask.onRequestChanged(request)) {
            compatibleTask = downloadTask;
            break;
          }
        }

        if (compatibleTask != null) {
          //有兼容的任务，请求合并
          //如果任务合并失败
          if (!compatibleTask.addRequest(request)) {
            DownloadRecord fileStore = taskStore.findCompleted(request);
            if (fileStore != null) {
              useLocalFile(fileStore, request);
            } else {
              request.info.errorCode = 9;
              request.setStatus(6);
              generateCallback(request);
              TaskLog.info(new StringBuilder("merge request to task failed").append(request.info.tag).append(" to ").append(compatibleTask.getTaskId()).toString());
            }
          } else {
            //任务合并成功
            compatibleTask.startIfPending();
            TaskLog.info(new StringBuilder("merge request to task success").append(request.info.tag).append(" to ").append(compatibleTask.getTaskId()).toString());
          }
        } else {
          //没有兼容的任务，则新建
          if (request.config.taskType == 1) {
            // Before starting a type-1 download, a completed copy found in the records is reused
            // and no task is created.
            DownloadRecord fileStore = taskStore.findCompleted(request);
            if (fileStore != null) {
              useLocalFile(fileStore, request);
              continue;
            }
          }

          TaskScheduler taskScheduler;
          // Type-1 requests get a TaskScheduler; every other type gets a SecondaryTask.
          if (request.config.taskType == 1) {
            taskScheduler = new TaskScheduler(request, callbackRunner, downloadRequestor, downloadManager);
          } else {
            taskScheduler = new SecondaryTask(request, callbackRunner, downloadRequestor, downloadManager);
          }
          // The task is registered under its id before it starts, so later passes can find it
          // through request.tag.
          taskMap.put(taskScheduler.getTaskId(), taskScheduler);
          // A failed start is reported with error 9 and a callback.
          if (!taskScheduler.startIfPending()) {
            request.info.errorCode = 9;
            request.setStatus(6);
            generateCallback(request);
            TaskLog.error("task start failed " + taskScheduler.getTaskId());
          } else {
            TaskLog.info("task start success " + taskScheduler.getTaskId());
          }
        }
      }
    }
  }

  //处理取消请求
  private void sendPending() {
    // A non-null request.tag names the running task holding the request; without one the request
    // is looked for among waiting requests, then delayed ones, and otherwise only logged.
    while(sendQueue.size() > 0) {
      DownloadRequest otherRequest = (DownloadRequest) sendQueue.poll();
      if (otherRequest.tag != null) {
        TaskScheduler otherTask = (TaskScheduler) taskMap.get(otherRequest.tag);
        if (otherTask != null) {
          otherTask.cancelRequest(otherRequest);
        }
      } else if (pendingRequests.contains(otherRequest)) {
        pendingRequests.remove(otherRequest);
      } else if (delayQueue.contains(otherRequest)) {
        delayQueue.cancel(otherRequest);
      } else {
        TaskLog.info(new StringBuilder("request has not been send ").append(otherRequest.info.tag).toString());
      }
    }
  }

  //清理下载任务
  private void removeTasks() {
    // The request is detached from its task, and the task leaves taskMap once it is idle;
    // taskCleaner is told in every case, even when no task holds the request.
    while(removeQueue.size() > 0) {
      DownloadRequest otherRequest = (DownloadRequest) removeQueue.poll();
      if (otherRequest.tag != null) {
        TaskScheduler otherTask = (TaskScheduler) taskMap.get(otherRequest.tag);
        if (otherTask != null) {
          otherTask.removeRequest(otherRequest.info.tag);
          TaskLog.info(new StringBuilder("remove request  ").append(otherRequest.info.tag).toString());
          if (otherTask.isIdle()) {
            taskMap.remove(otherTask.getTaskId());
            TaskLog.info(new StringBuilder("task stop, remove from map ").append(otherTask.getTaskId()).toString());
          } else {
            TaskLog.info("task don't stop, do nothing " + otherTask.getTaskId());
          }
        } else {
          TaskLog.info(new StringBuilder("request no task, wait other to handle ").append(otherRequest.info.tag).toString());
        }
      } else {
        TaskLog.info(new StringBuilder("request has not been send ").append(otherRequest.info.tag).toString());
      }

      TaskLog.info(new StringBuilder("notify manager to delete  ").append(otherRequest.info.tag).toString());
      taskCleaner.onRequest(otherRequest);
    }
  }

  //暂停下载任务
  private void pauseTasks() {
    while(pauseQueue.size() > 0) {
      DownloadRequest otherRequest = (DownloadRequest) pauseQueue.poll();
      if (otherRequest.tag != null) {
        TaskScheduler otherTask = (TaskScheduler) taskMap.get(otherRequest.tag);
        if (otherTask != null) {
          // cancelRequest returning true means the whole task stopped, so it leaves taskMap; false
          // means other requests still share it, so only this request is detached.
          if (!otherTask.cancelRequest(otherRequest)) {
            otherTask.removeRequest(otherRequest.info.tag);
            TaskLog.info(new StringBuilder("task include other task, just move to pause list and callback to user ").append(otherRequest.info.tag).toString());
          } else {
            taskMap.remove(otherTask.getTaskId());
            TaskLog.info(new StringBuilder("task stop and remove and then callback to user ").append(otherRequest.info.tag).toString());
          }
        }
      } else {
        TaskLog.info(new StringBuilder("request has not been send ").append(otherRequest.info.tag).toString());
      }
      // Every paused request ends in pendingRequests, even one that had not reached a task.
      pendingRequests.add(otherRequest);
    }
  }

  private void generateCallback(DownloadRequest request) {
    TaskLog.info(new StringBuilder("dispatch thread generate callback ").append(request.info.tag).toString());
    // Finished or failed requests are reported through callbackRunner.
    callbackRunner.dispatch(request);
  }

  /**
   * Serves a request from an already completed download. When the target path differs, the file is
   * copied there; without overwrite a unique path is chosen first, and a file already at the
   * chosen path is deleted. A copy error fails the request with error 4; otherwise md5 and
   * progress come from the record and the request completes with status 5.
   */
  private void useLocalFile(DownloadRecord downloadInfo, DownloadRequest request) {
    if (!request.info.path.equals(downloadInfo.location)) {
      try {
        String newpath = request.info.path;
        if (!request.config.overwrite) {
          newpath = FileMover.toUniquePath(request.info.path);
        }
        File src = new File(downloadInfo.location);
        File dst = new File(newpath);
        if (dst.exists()) {
          dst.delete();
        }
        FileUtils.copyFile(src, dst);
        request.info.path = newpath;
      } catch (IOException ex){
        request.info.errorCode = 4;
        request.setStatus(6);
        generateCallback(request);
        return;
      }
    }

    request.info.md5 = downloadInfo.md5;
    request.info.total = downloadInfo.total;
    request.info.downloaded = downloadInfo.downloaded;
    // total is taken again from the downloaded count of the stored record.
    request.info.total = downloadInfo.downloaded;
    request.info.createTime = System.currentTimeMillis();
    request.info.updateTime = System.currentTimeMillis();
    request.setStatus(5);
    TaskLog.info(new StringBuilder("find local file ").append(request.info.tag).toString());
    callbackRunner.dispatch(request);
  }
}
