/*
 * Base for the sampling tasks: subclasses implement run and share two helpers. One deletes rows
 * older than a day limit from a table. The other sends collected rows to a Messenger. TaskRequest
 * carries a run's context, intent, reply Messenger and optional callback, and TaskData bundles
 * rows with a task id and session id for sendData.
 */
package com.evtaro.bowerbird.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evtaro.bowerbird.database.BowerDatabase;

import java.util.ArrayList;
import java.util.Date;

public abstract class BaseTask {
  
  public static final class TaskRequest {
    public Context context;
    public Intent intent;
    public Messenger messenger;
    public TaskCallback callback;
  }
  
  protected static final class TaskData {
    public ArrayList data;
    public Messenger messenger;
    public int taskId;
    public long sessionId;
    public TaskData() {}
    public TaskData(int taskId, long sessionId, Messenger messenger, ArrayList data) {
      this.taskId = taskId;
      this.sessionId = sessionId;
      this.messenger = messenger;
      this.data = data;
    }
  }
  
  /**
   * Deletes rows of table whose SampleTime is older than the strategy's days value; a null
   * strategy, or one without days, deletes nothing.
   */
  protected static void cleanExpiredRecords(String cleanStrategy, String table) {
    if (cleanStrategy != null) {
      new StringBuilder().append("ITask::checkLimit enter, cleanStrategy: ").append(cleanStrategy).append(" table: ").append(table);
      // strategy is a list of "key:value" pairs separated by ';'
      String[] tokens = cleanStrategy.split(";|:");
      Bundle bundle = new Bundle();
      // Tokens pair up as key then value, so "days:7;count:100" gives days=7 and count=100, and a
      // trailing key with no value is dropped.
      for (int i = 0; i < tokens.length; i += 2) {
        if ((i + 1) < tokens.length) {
          try {
            bundle.putInt(tokens[i], Integer.valueOf(tokens[i+1]));
          } catch (NumberFormatException e) {
            new StringBuilder().append("ITask::checkLimit: NumberFormatException ").append(e.getMessage());
            // A non-numeric value still keeps its key, set to 1, so "days:x" expires rows older
            // than one day.
            bundle.putInt(tokens[i], 1);
          }
        }
      }
      // If "days" is missing, no expiry is set and nothing is deleted.
      if (!bundle.containsKey("days")) {
        return;
      }
      Integer daysLimit = bundle.getInt("days");
      // The multiplication is done in long, so 7 days gives 604800000 ms, and the cutoff is the
      // current time minus that.
      final long daysInMillis = daysLimit * 86400000L;
      Date date = new Date();
      long lastDateMillis = date.getTime() - daysInMillis;
      String lastDateMillisString = String.valueOf(lastDateMillis);
      BowerDatabase.delete(table, "SampleTime<?", new String[] {lastDateMillisString});
    }
  }
  
  protected static void sendData(TaskData taskData) {
    if (taskData.messenger == null || taskData.data == null) {
      new StringBuilder().append("ITask::sendData return, ").append(taskData.messenger == null ? "messenger" : "contentValuesArrayList").append("is null!!!");
      return;
    }
    new StringBuilder().append("ITask::sendData contentValuesArrayList size=").append(taskData.data.size());
    // The message has what 4 and carries the rows as a parcelable list with the task id and
    // session id; a RemoteException is only printed, so the caller never learns the send failed.
    Message message = Message.obtain();
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList("com.evtaro.bowerbird.bundle.parcelable", taskData.data);
    bundle.putInt("com.evtaro.bowerbird.taskid", taskData.taskId);
    bundle.putLong("com.evtaro.bowerbird.sessionid", taskData.sessionId);
    message.setData(bundle);
    message.what = 4;
    try{
      taskData.messenger.send(message);
    } catch(RemoteException e) {
      new StringBuilder().append("ITask::sendData Messenger.send exception: ").append(e.getMessage());
      e.printStackTrace();
    }
  }
  
  public abstract String run(TaskRequest request);
}
