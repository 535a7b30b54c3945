/*
 * Task variant for requests whose taskType is not 1. It merges a new request only into a live task
 * holding an equivalent request for the same path, builds a network request only for taskType 2
 * and moves no files. On success it either moves on to the next request when a reset is pending,
 * or finishes the shared entry, updates every request and reports the result.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import com.baidu.bair.ext.svc.store.ContentPayload;
import com.baidu.bair.ext.svc.store.RequestBuilder;
import com.baidu.bair.ext.svc.store.Store;
import com.baidu.bair.ext.svc.monitor.Monitor;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.impl.util.FileHashUtil;

import java.util.Iterator;

public final class SecondaryTask extends TaskScheduler {

  public SecondaryTask(DownloadRequest downloadRequest, TaskDispatcher callbackDispatch, Store httpNetwork, Monitor downloadMonitor) {
    super(downloadRequest, callbackDispatch, httpNetwork, downloadMonitor);
  }

  @Override
  public final boolean onRequestChanged(DownloadRequest request) {
    // Statuses 5, 6 and 7 end merging; in any other status a request matches when isSameTask holds
    // for a held request and both target the same path.
    if (status != 5 &&
        status != 6 &&
        status != 7) {
      Iterator keyIte = requests.keySet().iterator();
      while(keyIte.hasNext()) {
        DownloadRequest otherRequest = (DownloadRequest) requests.get(keyIte.next());
        if (isSameTask(request, otherRequest) && otherRequest.info.path.equals(request.info.path)) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  protected final RequestBuilder buildTaskInfo() {
    RequestBuilder netInfo = new RequestBuilder();
    // Each call replaces the shared entry, tagged with the task id. A timeout of 30 seconds
    // becomes 30000 ms; zero or less leaves the builder's default.
    request = new StorageEntry();
    request.tag = taskId;
    request.expectedMd5 = current.info.expectedMd5;
    request.path = current.info.path;
    netInfo.url = current.info.url;
    netInfo.listener = taskCallback;
    netInfo.progressCallback = progressCallback;
    netInfo.bufferSize = current.config.netType;
    if (current.config.timeout > 0) {
      netInfo.timeout = current.config.timeout * 1000L;
    }

    // Only taskType 2 yields a builder, with the entry path as host; any other type returns null.
    if (2 == current.config.taskType) {
      netInfo.host = request.path;
    } else {
      netInfo = null;
    }
    return netInfo;
  }

  @Override
  protected final void moveFiles() {
  }
  
  @Override
  protected final void onSuccess(ContentPayload response) {
    // Locked so the reset check and the status updates happen together.
    synchronized(this) {
      if (resetPending) {
        status = 3;
        selectNextTask();
        TaskLog.info(new StringBuilder("reset task: ").append(taskId).toString());
        resetPending = false;
      } else {
        // Status 7 goes on the task and 5 on the entry; response data replaces the entry's data
        // only when present.
        status = 7;
        request.status = 5;
        request.endTime = System.currentTimeMillis();
        if (response.data != null) {
          request.data = response.data;
        }

        // The hash is taken from the file at request.path before requests are updated, so
        // callbacks see it.
        request.md5 = FileHashUtil.fileMd5(request.path);
        moveFiles();
        updateAllRequests();
        TaskLog.info(new StringBuilder("task success: ").append(taskId).toString());
        StatsReporter ins = StatsReporter.getInstance();
        // The result is reported with the current request's config.
        ins.reportResult(current.config, request);
      }
    }
  }
}
