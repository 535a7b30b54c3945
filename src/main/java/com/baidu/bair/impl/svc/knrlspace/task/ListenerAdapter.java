package com.baidu.bair.impl.svc.knrlspace.task;

import com.baidu.bair.ext.svc.monitor.LevelListener;

import java.util.Iterator;

/**
 * 监听网络变化后的回调，用来恢复下载任务.
 *
 */
final class ListenerAdapter implements LevelListener {
  //分发线程的实例
  final DownloadDispatcher owner;

  ListenerAdapter(DownloadDispatcher dispatcher) {
    this.owner = dispatcher;
  }

  /**
   * Any change of network level asks every task in the map to start if it is pending.
   */
  @Override
  public final void onChanged(int lastLevel) {
    // This runs on the monitor's thread while the dispatch thread changes taskMap, a concurrent
    // map whose values are walked, so a task removed meanwhile is never looked up.
    Iterator taskIte = owner.taskMap.values().iterator();
    while(taskIte.hasNext()) {
      TaskScheduler task = (TaskScheduler) taskIte.next();
      task.startIfPending();
    }
  }
}
