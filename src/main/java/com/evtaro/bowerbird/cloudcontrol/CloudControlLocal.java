/*
 * Starts a cloud-control query and provides the static helpers its callback uses. start reports a
 * start event, looks up the cloud control service, creates a requester and builds one request per
 * stored type and version record, or requests for types 1 to 4 at version 0 when nothing is
 * stored. The query runs with CloudControlCallback, which parses entries through parseGlobalConfig
 * and parseTaskConfig and reports each outcome with reportStatus. All reports use the same stats
 * record id as the start event and differ only in their keys.
 */
package com.evtaro.bowerbird.cloudcontrol;

import android.content.Context;

import com.evtaro.bowerbird.cloudcontrol.GlobalConfig.GlobalConfigInfo;
import com.evtaro.bowerbird.cloudcontrol.TaskConfigDao.TaskConfigInfo;
import com.evtaro.bowerbird.message.StatsReporter;
import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.cloud.CloudControl;
import com.baidu.bair.ext.svc.cloud.CloudRequester;
import com.baidu.bair.ext.svc.record.JsonRecord;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class CloudControlLocal {
    public CloudControl service;
    public CloudRequester client;
    /**
     * These two values are passed as the connect and read timeouts to every query.
     */
    private int connectTimeout = 5000;
    private int readTimeout = 60000;
    private int errorCode = 0;
    private Map tasks = new HashMap();

    /**
     * Returns false when getting the service or creating the requester throws; otherwise returns
     * what the requester's query returns.
     */
    public final boolean start(Context context) {
        boolean started = false;
        // Key "1" marks the start event; status reports use keys "2" and "3" on the same record
        // id.
        JsonRecord jsonRecord = new JsonRecord(4009);
        jsonRecord.put("1", "1");
        StatsReporter.ReporterHolder.getInstance().report(jsonRecord);
        try {
            BairServiceHelper.InstanceHolder.getInstance();
            this.service = ServiceManager.SingletonHolder.getInstance().getCloudControlService();
            CloudControl cloudControl = this.service;
            BairServiceHelper.InstanceHolder.getInstance();
            this.client = cloudControl.createCloudRequester(ServiceManager.SingletonHolder.getInstance().hub);
        } catch (InvalidParameterException e) {
            new StringBuilder("Start: InvalidParameterException svcInit: ").append(e.getMessage());
            return false;
        } catch (Exception e) {
            new StringBuilder("Start: exception svcInit: ").append(e.getMessage());
            return false;
        }
        ConfigManager.ConfigManagerHolder.getInstance();
        List<CloudControlRecord.Record> queryCloudControlConfigs = ConfigManager.queryCloudControlConfigs();
        ArrayList arrayList = new ArrayList();
        // With no stored records, all four types are requested at version 0.
        if (queryCloudControlConfigs == null || queryCloudControlConfigs.size() <= 0) {
            arrayList.add(new CloudRequester.CloudRequest(1, 0, ""));
            arrayList.add(new CloudRequester.CloudRequest(2, 0, ""));
            arrayList.add(new CloudRequester.CloudRequest(3, 0, ""));
            arrayList.add(new CloudRequester.CloudRequest(4, 0, ""));
        } else {
            for (int i = 0; i < queryCloudControlConfigs.size(); i++) {
                CloudControlRecord.Record record = queryCloudControlConfigs.get(i);
                // Record.version holds the type and index holds the version, as the callback
                // writes them; a record with version 2 and index 7 becomes CloudRequest(2, 7, "").
                arrayList.add(new CloudRequester.CloudRequest(record.version, record.index, ""));
                new StringBuilder("Start CloudControlLocal  cmdid:").append(record.version).append(" version:").append(record.index).append(" index:").append(i);
            }
        }
        started = this.client.query(arrayList, this.connectTimeout, this.readTimeout, new CloudControlCallback(this, context));
        return started;
    }

    /**
     * Both values are sent as strings; reportStatus(2, 3) yields "2":"2" and "3":"3".
     */
    public static void reportStatus(int configType, int status) {
        JsonRecord jsonRecord = new JsonRecord(4009);
        jsonRecord.put("2", String.valueOf(configType));
        jsonRecord.put("3", String.valueOf(status));
        StatsReporter.ReporterHolder.getInstance().report(jsonRecord);
    }

    /**
     * All twelve fields are required; the first missing or wrongly typed one returns false and
     * leaves taskConfigInfo partly filled. Keys differ in case from the global ones, such as
     * "cleanStrategy" here and "cleanstrategy" there.
     */
    static Boolean parseTaskConfig(String json, TaskConfigInfo taskConfigInfo) {
        JSONTokener jSONTokener = new JSONTokener(json);
        try {
            JSONObject jSONObject = (JSONObject) jSONTokener.nextValue();
            taskConfigInfo.taskId = jSONObject.getInt("taskid");
            taskConfigInfo.taskType = jSONObject.getInt("tasktype");
            taskConfigInfo.taskAttribute = jSONObject.getInt("taskattribute");
            taskConfigInfo.switchState = jSONObject.getInt("switch_");
            taskConfigInfo.frequency = jSONObject.getInt("frequency");
            taskConfigInfo.lastExecTime = jSONObject.getInt("lastExectime");
            taskConfigInfo.lastReportTime = jSONObject.getInt("lastReporttime");
            taskConfigInfo.params = jSONObject.getString("params");
            taskConfigInfo.version = jSONObject.getString("version_");
            taskConfigInfo.md5 = jSONObject.getString("md5");
            taskConfigInfo.path = jSONObject.getString("path");
            taskConfigInfo.cleanStrategy = jSONObject.getString("cleanStrategy");
            new StringBuilder("CloudControlLocal  ParseTaskConfig: ").append(jSONObject.toString());
            return true;
        } catch (JSONException e) {
            new StringBuilder("ParseTaskConfig:exception ").append(e.getMessage());
            return false;
        }
    }

    /**
     * All eight fields are required, and the first failure returns false; frequencySpecial is the
     * only field read as a long.
     */
    static Boolean parseGlobalConfig(String json, GlobalConfigInfo globalConfigInfo) {
        JSONTokener jSONTokener = new JSONTokener(json);
        try {
            JSONObject jSONObject = (JSONObject) jSONTokener.nextValue();
            globalConfigInfo.softVersion = jSONObject.getString("softversion");
            globalConfigInfo.globalId = jSONObject.getInt("globalid");
            globalConfigInfo.switchState = jSONObject.getInt("switch_");
            globalConfigInfo.cleanStrategy = jSONObject.getString("cleanstrategy");
            globalConfigInfo.cloudVersion = jSONObject.getInt("cloudVersion");
            globalConfigInfo.backStep = jSONObject.getInt("backStep");
            globalConfigInfo.frequencyGlobal = jSONObject.getInt("frequencyGlobal");
            globalConfigInfo.frequencySpecial = jSONObject.getLong("frequencySpecial");
            new StringBuilder("CloudControlLocal  ParseGloablConfig: ").append(jSONObject.toString());
            return true;
        } catch (JSONException e) {
            new StringBuilder("ParseGloablConfig:exception ").append(e.getMessage());
            return false;
        }
    }
}
