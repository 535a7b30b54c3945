/*
 * Wraps one sampling task chosen by task id and decides whether a run should happen now. For task
 * type 0 the constructor maps ids 1 to 8 onto the concrete task classes, and it reads frequency,
 * last run time and clean strategy from a Bundle. run sends scheduled samples through runIfDue,
 * which enforces the interval and a running flag. Everything else goes through runInstant, which
 * forces IsInstant. When a callback is supplied the proxy puts itself in between, so the task's
 * onFinish reaches onFinish here, which clears running before forwarding.
 */
package com.evtaro.bowerbird.task;

import android.os.Bundle;

import com.evtaro.bowerbird.cloudcontrol.ConfigManager;

import java.util.Date;

public final class TaskProxy extends BaseTask implements TaskCallback{
  
  private BaseTask task = null;
  private TaskCallback callback = null;
  private int taskId;
  private int taskType;
  /**
   * This is frequency times a base period in milliseconds, and it is recomputed on each scheduled
   * run.
   */
  private long intervalMs;
  private long currentTime;
  private boolean running = false;
  /**
   * Set before the task runs, so a run that fails still counts as the last run.
   */
  private long lastRunTime = 0;
  private int frequency;
  private String cleanStrategy;
  private String path;
  private String md5;
  
  public TaskProxy(Bundle data) {
    this.taskId = data.getInt("taskid");
    this.taskType = data.getInt("tasktype");
    this.frequency = data.getInt("frequency");
    long freqGlobal = data.getLong("frequencyGlobal");
    // An int times a long multiplies in long, so frequency 3 with a 300000 ms base gives 900000
    // ms.
    this.intervalMs = frequency * freqGlobal;
    this.lastRunTime = data.getLong("lastExectime");
    this.cleanStrategy = data.getString("cleanStrategy");
    new StringBuilder().append("TaskProxy::TaskProxy: taskID=").append(taskId)
    .append(" taskType=").append(taskType).append(" frequency=")
    .append(intervalMs).append(" lastRunTime=").append(lastRunTime)
    .append(" cleanStrategy=").append(cleanStrategy);
    if (taskType == 0) {
      BaseTask baseTask = null;
      if (4 == taskId) {
        baseTask = new DeviceInfoTask();
      } else if (2 == taskId) {
        baseTask = new MemoryTask();
      } else if (3 == taskId) {
        baseTask = new SdCardTask();
      } else if (5 == taskId) {
        baseTask = new FileTypeTask();
      } else if (6 == taskId) {
        baseTask = new InstalledAppTask();
      } else if (7 == taskId) {
        baseTask = new RunningAppTask();
      } else if (8 == taskId) {
        baseTask = new AppSpaceTask();
      } else if (1 == taskId) {
        baseTask = new BatteryTask();
      }
      this.task = baseTask;
    } else {
      new StringBuilder().append("TaskProxy::TaskProxy taskType=").append(taskType).append(", will do dynamic task!!!");
      path = data.getString("path");
      md5 = data.getString("md5");
    }
  }

  @Override
  public final String run(TaskRequest request) {
    new StringBuilder().append("TaskProxy::run: type=").append(taskType).append("  ID=").append(taskId);
    if (task == null && taskType != 0) {
      TaskProxyFactory.DynamicTaskInfo info = new TaskProxyFactory.DynamicTaskInfo();
      info.taskId = taskId;
      info.path = path;
      info.md5 = md5;
      if (info.path != null) {
        info.path.length();
      }
      task = null;
      new StringBuilder().append("TaskProxy::initDynamicTask leave, mTask:").append(task);
    }
    if (request.intent == null) {
      return "Failed";
    }
    // Both extras default to 1, so a bare intent takes the scheduled path; any other run type or
    // data source runs at once.
    int runType = request.intent.getIntExtra("RunType", 1);
    int dataSource = request.intent.getIntExtra("DataSource", 1);
    return runType == 1 && dataSource == 1 ? runIfDue(request) : runInstant(request);
  }
  
  @Override
  public final String onFinish(Bundle bundle) {
    String status = null;
    if(callback == null) {
      // Without a stored callback nothing is forwarded and running is left as it is.
      status = null;
    } else {
      running = false;
      status = callback.onFinish(bundle);
    }
    return status;
  }

  @Override
  public final String onProgress(Bundle bundle) {
    // Progress is not forwarded to the stored callback.
    return null;
  }
  
  private String runIfDue(TaskRequest request) {
    String status = "Ignored";
    // RunFrequency defaults to 300000 ms, so frequency 2 then gives a 600000 ms interval.
    intervalMs = frequency * request.intent.getLongExtra("RunFrequency", 300000L);
    currentTime = request.intent.getLongExtra("SampleTime", new Date().getTime());
    if (!running){
      new StringBuilder().append("TaskProxy::checkFrequency currentTime:").append(currentTime).append(" lastRunTime:").append(lastRunTime).append(" freq:").append(intervalMs);
      // For example, with the last run at 1000000, now at 1500000 and a 600000 interval, the
      // 500000 gap falls short, so the call returns Ignored and lastRunTime stays.
      boolean dueToRun = currentTime - lastRunTime >= intervalMs;
      if (dueToRun) {
        lastRunTime = currentTime;
      }
      if (!dueToRun) {
        status = "Ignored";
      } else {
        // While running is true, later calls return "Ignored". A run that returns "Pending" keeps
        // it true until onFinish.
        running = true;
        callback = request.callback;
        if (callback != null) {
          // The task now calls this proxy, whose onFinish clears running and forwards to the
          // stored callback; with no callback request.callback stays null, which makes
          // AppSpaceTask block until it is done.
          request.callback = this;
        }
        try {
          // Only this path copies the proxy's cleanStrategy into the intent for the task to apply.
          request.intent.putExtra("cleanStrategy", cleanStrategy);
          long sampleTime = currentTime;
          if (ConfigManager.ConfigManagerHolder.getInstance() != null) {
            ConfigManager.updateTaskLastExecTime(taskId, sampleTime);
          }
          status = task.run(request);
        } catch (NullPointerException e) {
          new StringBuilder().append("TaskProxy::doCommonSample null pointer exception: ").append(e.getMessage());
          status = "Failed";
          running = false;
        }
        if (!"Pending".equals(status)) {
          running = false;
        }
      } 
    }
    return status;
  }
  
  private String runInstant(TaskRequest request) {
    String status = "Failed";
    try {
      request.intent.putExtra("IsInstant", true);
      // Instant runs ignore the interval and the running flag, and the task's own status is
      // dropped. An instant run therefore reports Success unless a NullPointerException escapes;
      // SdCardTask's Failed for no cards still becomes Success.
      task.run(request);
      status = "Success";
    } catch (NullPointerException e) {
      new StringBuilder().append("TaskProxy::doInstant null pointer exception: ").append(e.getMessage());
      status = "Failed";
    }
    return status;
  }
}
