/*
 * Reads and writes single TaskConfig rows keyed by task id, converting between cursor columns,
 * TaskConfigInfo fields and ContentValues. queryTaskConfig fills a caller-supplied object, and
 * insertTaskConfig writes every field back, _id included. Writing an object that came from
 * queryTaskConfig therefore targets the row it was read from. ConfigManager uses the pair for
 * read-modify-write updates. Column names such as switch_, version_ and lastExectime differ from
 * the field names and must match here and in ConfigManager's queries.
 */
package com.evtaro.bowerbird.cloudcontrol;

import android.content.ContentValues;
import android.database.Cursor;

import com.evtaro.bowerbird.database.BowerDatabase;

/**
 * 
 * TaskConfig 表的读写
 *
 */
public final class TaskConfigDao {
	
	 /**
	  * One field per TaskConfig column. A new instance has id 0 and null strings until filled.
	  */
	 public static final class TaskConfigInfo {
		
    	public int id; //表id
    	public int taskId;
    	public int taskType;
    	/**
    	 * ConfigManager's list queries select rows on this value: 1 for queryAllCommonTasks and 2
    	 * for queryAllMonitorTasks.
    	 */
    	public int taskAttribute;	//任务属性：1 普通，2 监控
    	public int switchState;	//开关状态值
    	public int frequency;	//频率
    	public long lastExecTime;	//上次执行的时间
    	public long lastReportTime; //上次上报的时间
    	public String params;
    	public String version;	//该项目的版本号
    	public String md5;
    	public String path;
    	public String cleanStrategy;
    }
	    
	    /**
	     * Returns true only when a row matches, after copying every column into taskSampleInfo. A
	     * null cursor or no match returns false and leaves the object unchanged. If several rows
	     * share a taskid, only the first is read.
	     */
	    public static boolean queryTaskConfig(int taskId, TaskConfigInfo taskSampleInfo) {
		boolean res = false;
		// The id is an int, so the filter is a plain numeric comparison such as taskid=12.
		Cursor cursor = BowerDatabase.query("TaskConfig",
				"taskid=" + taskId);
		if (cursor != null) {
			int idColumn = cursor
					.getColumnIndex("_id");
			int taskidColumn = cursor
					.getColumnIndex("taskid");
			int tasktypeColumn = cursor
					.getColumnIndex("tasktype");
			int taskattributeColumn = cursor
					.getColumnIndex("taskattribute");
			int switchColumn = cursor
					.getColumnIndex("switch_");
			int frequencyColumn = cursor
					.getColumnIndex("frequency");
			int lastExectimeColumn = cursor
					.getColumnIndex("lastExectime");
			int lastReporttimeColumn = cursor
					.getColumnIndex("lastReporttime");
			int paramsColumn = cursor
					.getColumnIndex("params");
			int verColumn = cursor
					.getColumnIndex("version_");
			int md5Column = cursor
					.getColumnIndex("md5");
			int pathColumn = cursor
					.getColumnIndex("path");
			int cleanColumn = cursor
					.getColumnIndex("cleanStrategy");
			if (cursor.moveToNext()) {
				taskSampleInfo.id = cursor.getInt(idColumn);
				taskSampleInfo.taskId = cursor.getInt(taskidColumn);
				taskSampleInfo.taskType = cursor.getInt(tasktypeColumn);
				taskSampleInfo.taskAttribute = cursor
						.getInt(taskattributeColumn);
				taskSampleInfo.switchState = cursor.getInt(switchColumn);
				taskSampleInfo.frequency = cursor.getInt(frequencyColumn);
				taskSampleInfo.lastExecTime = cursor
						.getLong(lastExectimeColumn);
				taskSampleInfo.lastReportTime = cursor
						.getLong(lastReporttimeColumn);

				taskSampleInfo.params = cursor.getString(paramsColumn);
				taskSampleInfo.version = cursor.getString(verColumn);
				taskSampleInfo.md5 = cursor.getString(md5Column);
				taskSampleInfo.path = cursor.getString(pathColumn);
				taskSampleInfo.cleanStrategy = cursor
						.getString(cleanColumn);
				new StringBuilder().append(
						"TaskConfigInfo query taskid ").append(
						taskSampleInfo.taskId).append(" tasktype:")
						.append(taskSampleInfo.taskType)
						.append("taskattribute:")
						.append(taskSampleInfo.taskAttribute)
						.append("switch:")
						.append(taskSampleInfo.switchState)
						.append("frequency:")
						.append(taskSampleInfo.frequency)
						.append("lastExectime:")
						.append(taskSampleInfo.lastExecTime)
						.append("lastReporttime:")
						.append(taskSampleInfo.lastReportTime)
						.append("params:").append(taskSampleInfo.params)
						.append("version_:").append(taskSampleInfo.version)
						.append("md5:").append(taskSampleInfo.md5)
						.append("path:").append(taskSampleInfo.path)
						.append("cleanStrategy:")
						.append(taskSampleInfo.cleanStrategy);
				// The cursor is closed on both the found and not-found branches before returning.
				cursor.close();
				res = true;
			} else {
				cursor.close();
				res = false;
			}
		}
		return res;
	}
	
	
	/**
	 * Named insert, but it goes through BowerDatabase.replace with every field, _id included. The
	 * result is true when replace returns zero or more. Callers that want to update an existing
	 * row must first fill id from queryTaskConfig, as ConfigManager does.
	 */
	public static boolean insertTaskConfig(TaskConfigInfo taskSampleInfo){
		boolean res = false;
		ContentValues cv = new ContentValues();
		cv.put("_id", taskSampleInfo.id);
		cv.put("taskid", taskSampleInfo.taskId);
		cv.put("tasktype", taskSampleInfo.taskType);
		cv.put("taskattribute",
				taskSampleInfo.taskAttribute);
		cv.put("switch_",taskSampleInfo.switchState);
		cv.put("frequency",taskSampleInfo.frequency);
		cv.put("lastExectime",
				taskSampleInfo.lastExecTime);
		cv.put("lastReporttime",
				taskSampleInfo.lastReportTime);
		cv.put("params", taskSampleInfo.params);
		cv.put("version_", taskSampleInfo.version);
		cv.put("md5",taskSampleInfo.md5);
		cv.put("path",taskSampleInfo.path);
		cv.put("cleanStrategy", taskSampleInfo.cleanStrategy);
		if (BowerDatabase.replace("TaskConfig", null, cv) >= 0){
			res = true;
		}
		return res;
	}
	

}
