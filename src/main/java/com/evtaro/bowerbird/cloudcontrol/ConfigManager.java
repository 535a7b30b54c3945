/*
 * Static helpers that read and write the TaskConfig, GlobalConfig and cloud-control config tables
 * through BowerDatabase. They map cursor rows to TaskConfigInfo, GlobalConfigInfo and
 * CloudControlRecord.Record objects, and map those objects back to ContentValues. Task updates are
 * read-modify-write: the stored row is fetched by task id first, so the row id and last execution
 * time survive the replace. Queries fill caller-supplied objects or lists. Exceptions are caught
 * and turned into false or null rather than thrown. The holder keeps one instance whose
 * constructor builds helper objects that the static methods do not touch.
 */
package com.evtaro.bowerbird.cloudcontrol;

import android.content.ContentValues;
import android.database.Cursor;

import com.evtaro.bowerbird.cloudcontrol.GlobalConfig.GlobalConfigInfo;
import com.evtaro.bowerbird.cloudcontrol.TaskConfigDao.TaskConfigInfo;
import com.evtaro.bowerbird.database.BowerDatabase;

import java.util.ArrayList;
import java.util.List;

public final class ConfigManager {
	
	private GlobalConfig globalConfig = null;
	private TaskConfigDao taskConfigDao = null;
	private CloudControlRecord cloudControlDao = null;
	
	public ConfigManager(){
		globalConfig = new GlobalConfig();
		taskConfigDao = new TaskConfigDao();		
		cloudControlDao = new CloudControlRecord();

	}

	/**
	 * Copies the stored row, changes only lastExecTime, and writes the whole row back. Nothing is
	 * written when no row has this taskid. The result is true on every path, so it says neither
	 * whether a row was found nor whether one was written.
	 */
	public static boolean updateTaskLastExecTime(int taskid,long lastExcTime){
		boolean res = true;
		
		try{
			TaskConfigInfo taskConfig = new TaskConfigInfo();
			// queryTaskConfig also fills the row's _id, so the replace below targets that same
			// row.
			if(TaskConfigDao.queryTaskConfig(taskid, taskConfig)){
				taskConfig.lastExecTime = lastExcTime;
				TaskConfigDao.insertTaskConfig(taskConfig);
			}
		}catch(Exception e){
			new StringBuilder().append(
					"ConfigMgr: Update_task_LastExcTime false:taskid:").append(
					e.getMessage());
		}
		return res;

	}
	
	/**
	 * Merges a new task config with the stored one: the stored lastExecTime and id replace the
	 * caller's values, so the write keeps the existing row and its execution time. The caller's
	 * object is changed in place.
	 */
	public static boolean updateTaskConfig(TaskConfigInfo taskConfigInfo){
		boolean res = true;
		try{
			TaskConfigInfo taskConfig = new TaskConfigInfo();
			if(TaskConfigDao.queryTaskConfig(taskConfigInfo.taskId, taskConfig)){
				taskConfigInfo.lastExecTime = taskConfig.lastExecTime;
				taskConfigInfo.id = taskConfig.id;
			}else{
				new StringBuilder().append(
						"Update_task_CloudControl: taskConfig.Query false:taskid:")
						.append(taskConfigInfo.taskId);
			}
			// The result is the outcome of the write; an exception anywhere above gives false.
			res = TaskConfigDao.insertTaskConfig(taskConfigInfo);
		}catch(Exception e){
			new StringBuilder().append(
					"Update_task_CloudControl: ")
					.append(e.getMessage());
			res = false;
		}
		return res;
	}
	
	/**
	 * Appends every TaskConfig row whose taskattribute is 1 to tasks without clearing the list
	 * first, so reusing one list across calls accumulates entries. A null cursor adds nothing and
	 * still returns true. Only an exception gives false, and rows added before it stay in the
	 * list.
	 */
	public static boolean queryAllCommonTasks(ArrayList<TaskConfigInfo> tasks){
		boolean res = false;
		try {
			Cursor cursor = BowerDatabase.query("TaskConfig",
					"taskattribute=1 ");
			if (cursor != null) {
				// Column indexes are looked up once per cursor, not once per row.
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
				while (cursor.moveToNext()) {
					TaskConfigInfo taskSampleInfo = new TaskConfigInfo();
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
					tasks.add(taskSampleInfo);
				}
				cursor.close();
			}
			new StringBuilder().append(
					"QueryAll_task_common size:").append(tasks.size());
			res = true;
			
		} catch (Exception e) {
			new StringBuilder().append(
					"QueryAll_task ")
					.append(e.getMessage());
		}

		return res;
	}
	
	/**
	 * Same row mapping as queryAllCommonTasks, but selects rows whose taskattribute is 2. It also
	 * appends to the caller's list and returns true on a null cursor.
	 */
	public static boolean queryAllMonitorTasks(ArrayList<TaskConfigInfo> tasks){
		boolean res = false;
				
		try {
			Cursor cursor = BowerDatabase.query("TaskConfig",
					"taskattribute=2 ");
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
				while (cursor.moveToNext()) {
					TaskConfigInfo taskSampleInfo = new TaskConfigInfo();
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
					tasks.add(taskSampleInfo);
				}
				cursor.close();
			}
			new StringBuilder().append(
					"QueryAll_task_monitor size:").append(tasks.size());
			res = true;
		} catch (Exception e) {
			new StringBuilder().append(
					"QueryAll_task ")
					.append(e.getMessage());
		}	
		
		return res;
	}
	
	/**
	 * Fills globalConfigInfo from the first GlobalConfig row only. If the table is empty or the
	 * cursor is null, the object is left unchanged and the result is still true; only an exception
	 * gives false.
	 */
	public static boolean queryGlobalConfig(GlobalConfigInfo globalConfigInfo){
		boolean res = false;
		try{
			Cursor cursor = BowerDatabase.query("GlobalConfig",null);
			if(cursor!=null){
				int softVersionColumn = cursor.getColumnIndex("softversion");
				int globalIdColumn = cursor.getColumnIndex("globalid");
				int switchColumn = cursor.getColumnIndex("switch_");
				int cleanStrategyColumn = cursor.getColumnIndex("cleanstrategy");
				int cloudVersionColumn = cursor.getColumnIndex("cloudVersion");
				int backStepColumn = cursor.getColumnIndex("backStep");
				int frequencyColumn = cursor.getColumnIndex("frequencyGlobal");
				int frequencySpecialColumn = cursor.getColumnIndex("frequencySpecial");

				if(cursor.moveToNext()){
					globalConfigInfo.softVersion = cursor.getString(softVersionColumn);
					globalConfigInfo.globalId = cursor.getInt(globalIdColumn);
					globalConfigInfo.switchState = cursor.getInt(switchColumn);
					globalConfigInfo.cleanStrategy = cursor.getString(cleanStrategyColumn);
					globalConfigInfo.cloudVersion = cursor.getInt(cloudVersionColumn);
					globalConfigInfo.backStep = cursor.getInt(backStepColumn);
					globalConfigInfo.frequencyGlobal = cursor.getInt(frequencyColumn);
					globalConfigInfo.frequencySpecial = cursor.getLong(frequencySpecialColumn);
				}
				cursor.close();
			}
			new StringBuilder().append(
					"GlobalConfigInfo  softVersion ")
					.append(globalConfigInfo.softVersion)
					.append(" globleid:")
					.append(globalConfigInfo.globalId)
					.append("switch:")
					.append(globalConfigInfo.switchState)
					.append("startegry:")
					.append(globalConfigInfo.cleanStrategy)
					.append("cloudVer:")
					.append(globalConfigInfo.cloudVersion)
					.append("backstep:")
					.append(globalConfigInfo.backStep)
					.append("frequencyGlobal")
					.append(globalConfigInfo.frequencyGlobal)
					.append("sepcialGlobal")
					.append(globalConfigInfo.frequencySpecial);
				res = true;
		}catch(Exception e){
			new StringBuilder().append(
					"Query_global ").append(
					e.getMessage());
		}
		return res;
	}

	/**
	 * _id is fixed at 1, which keeps the config in one row that queryGlobalConfig reads back as
	 * the first row. The result is true when replace returns zero or more.
	 */
	public static boolean updateGlobalConfig(GlobalConfigInfo globalConfigInfo){
		boolean res = false;
		try{
			ContentValues cv = new ContentValues();
			cv.put("_id", 1);
			cv.put("softversion",globalConfigInfo.softVersion);
			cv.put("globalid",globalConfigInfo.globalId);
			cv.put("switch_",globalConfigInfo.switchState);
			cv.put("cleanstrategy",globalConfigInfo.cleanStrategy);
			cv.put("cloudVersion",globalConfigInfo.cloudVersion);
			cv.put("backStep",globalConfigInfo.backStep);
			cv.put("frequencyGlobal",globalConfigInfo.frequencyGlobal);
			cv.put("frequencySpecial",globalConfigInfo.frequencySpecial);
			if (BowerDatabase.replace("GlobalConfig", null, cv) >= 0){
				res = true;
			}
		}catch(Exception e){
			new StringBuilder().append(
					"Update_global ")
					.append(e.getMessage());
		}
		return res;
	}
	
	/**
	 * Returns an empty list for an empty table, and null when the cursor is null or an exception
	 * is thrown, so callers must check for null.
	 */
	public static List queryCloudControlConfigs(){
		List configs = null ;
		try{
			configs = new ArrayList();
			Cursor cursor = BowerDatabase.query(" CloudControlCongfig",null);
			if(cursor!=null){
				int idColumn = cursor.getColumnIndex("_id");
				int cmdidColumn = cursor.getColumnIndex("cmdid");
				int versionColumn = cursor.getColumnIndex("version");
				
				while(cursor.moveToNext()){
					CloudControlRecord.Record cloudControl = new CloudControlRecord.Record();
					// The _id column goes to cmdId, cmdid to version, and version to index. The
					// last two mirror updateCloudControlConfig, which writes version into cmdid
					// and index into version.
					cloudControl.cmdId = cursor.getInt(idColumn);
					cloudControl.version = cursor.getInt(cmdidColumn);
					cloudControl.index = cursor.getInt(versionColumn);
					configs.add(cloudControl);
					new StringBuilder().append(
							"Query id:").append(
							cloudControl.cmdId)
							.append(" cmdid: ")
							.append(cloudControl.version)
							.append(" version:")
							.append(cloudControl.index);
				}
				cursor.close();
			}else{
				configs = null;
			}
			
		}catch(Exception e){
			new StringBuilder().append(
					"QueryCloudCongrolConfig ")
					.append(e.getMessage());	
			configs = null;
		}
		return configs;
	}

	/**
	 * Writes only cmdid and version, with no _id, so which row a replace overwrites depends on the
	 * table's own keys. Nothing is returned and exceptions are caught here, so callers get no
	 * success signal.
	 */
	public static void updateCloudControlConfig(CloudControlRecord.Record configRecord){
		Boolean res = false;
		try{
			ContentValues cv  = new ContentValues();
			cv.put("cmdid", configRecord.version);
			cv.put("version",configRecord.index);
			if(BowerDatabase.replace(" CloudControlCongfig",null,cv) < 0){
				res = false;
			}else{
				res = true;
			}
		}catch(Exception e){
			new StringBuilder().append(
					"UpdateCloudCongrolConfig ")
					.append(e.getMessage());
		}
	}

	/**
	 * The instance is built when this holder class is first initialized, on the first getInstance
	 * call, and the JVM runs that initialization only once even with concurrent callers.
	 */
	public static final class ConfigManagerHolder {
		private static final ConfigManager instance = new ConfigManager();

		public static ConfigManager getInstance() {	
			return instance;
		}
	}
	
}
