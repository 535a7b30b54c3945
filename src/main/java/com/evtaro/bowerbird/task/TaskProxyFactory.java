/*
 * Builds a TaskProxy from a task description Bundle; DynamicTaskInfo holds a task id, path and
 * md5.
 */
package com.evtaro.bowerbird.task;

import android.os.Bundle;

public final class TaskProxyFactory {
  public static final class DynamicTaskInfo {
    public int taskId;
    public String path;
    public String md5;
  }
  
  public static TaskProxy createTask(Bundle data) {
    return new TaskProxy(data);
  }
  
}
