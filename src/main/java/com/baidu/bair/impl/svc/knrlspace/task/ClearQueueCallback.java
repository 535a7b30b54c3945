/*
 * Puts a request into the dispatcher's remove queue and signals its wake flag, so the dispatch
 * loop's next pass handles it in removeTasks.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

/**
 * 把请求放入清理队列并唤醒调度线程
 *
 */
final class ClearQueueCallback implements RequestHandler {
  final DownloadDispatcher owner;

  ClearQueueCallback(DownloadDispatcher dispatcher) {
    this.owner = dispatcher;
  }

  @Override
  public final void onRequest(DownloadRequest request) {
    owner.removeQueue.add(request);
    owner.wakeSignal.signal();
    TaskLog.info(new StringBuilder("put in clear queue to clear and active work thread ").append(request.info.tag).toString());
  }
}
