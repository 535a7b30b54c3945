/*
 * Receives the answer to the cloud query and dispatches each result by type: 1 is global config, 2
 * is task config, 3 is action definitions and 4 is action wordings. For types 1 and 2, a result
 * with changes first saves its type and version record, then parses and stores each entry,
 * reporting status 0 when stored, 2 when it fails to parse and 3 when it fails to store. Type 3
 * goes to ActionsConfigManager, which sends its own report, and type 4 is parsed and saved without
 * a report.
 */
package com.evtaro.bowerbird.cloudcontrol;

import android.content.Context;

import com.evtaro.bowerbird.cloudcontrol.GlobalConfig.GlobalConfigInfo;
import com.evtaro.bowerbird.cloudcontrol.TaskConfigDao.TaskConfigInfo;
import com.baidu.bair.ext.svc.cloud.CloudControlResult;
import com.baidu.bair.ext.svc.cloud.CloudRequester;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the context only so the type 3 path can reach the action manager.
 */
final class CloudControlCallback implements CloudRequester.CloudResultCallback {
    final Context context;
    final CloudControlLocal manager;

    CloudControlCallback(CloudControlLocal cloudControlLocal, Context context) {
        this.manager = cloudControlLocal;
        this.context = context;
    }

    @Override
    public final Boolean onResult(List list) {
        // A null list counts as a failed query, and status 1 is reported for each of the four
        // types.
        if (list == null) {
            CloudControlLocal.reportStatus(1, 1);
            CloudControlLocal.reportStatus(2, 1);
            CloudControlLocal.reportStatus(3, 1);
            CloudControlLocal.reportStatus(4, 1);
        } else {
            Iterator it = list.iterator();
            new StringBuilder("onCloudControlResult list size:").append(list.size());
            while (it.hasNext()) {
                CloudControlResult cloudControlResult = (CloudControlResult) it.next();
                // Types other than 1 to 4 are skipped without a report.
                switch (cloudControlResult.type) {
                    case 1:
                        // Any other result means nothing changed; status 0 is reported and the
                        // stored record is left as it is.
                        if (cloudControlResult.result == 1) {
                            CloudControlRecord.Record record = new CloudControlRecord.Record();
                            // The same field order that start reads back: index holds the version
                            // and version holds the type.
                            record.index = cloudControlResult.version;
                            record.version = cloudControlResult.type;
                            ConfigManager.ConfigManagerHolder.getInstance();
                            ConfigManager.updateCloudControlConfig(record);
                            // Each entry sends its own report, so one result can send several type
                            // 1 reports.
                            for (Map.Entry next : (Set<Map.Entry>) cloudControlResult.entries.entrySet()) {
                                CloudControlResult.CloudItem cloudItem = (CloudControlResult.CloudItem) next.getValue();
                                new StringBuilder("callback ChangeGlobalConfig,entry.key:").append((String) next.getKey()).append("key: ").append(cloudItem.key).append(",op:").append(cloudItem.hash).append(",value:").append(cloudItem.value);
                                GlobalConfigInfo globalConfigInfo = new GlobalConfigInfo();
                                // false from parsing means status 2; false from storing means
                                // status 3.
                                if (CloudControlLocal.parseGlobalConfig(cloudItem.value, globalConfigInfo).booleanValue()) {
                                    ConfigManager.ConfigManagerHolder.getInstance();
                                    if (ConfigManager.updateGlobalConfig(globalConfigInfo) == true) {
                                        CloudControlLocal.reportStatus(1, 0);
                                    } else {
                                        CloudControlLocal.reportStatus(1, 3);
                                    }
                                } else {
                                    new StringBuilder(" ChangeGlobalConfig ChangeConfig: TaskConfigInfo ParseGloablConfig erro key:").append(cloudItem.key);
                                    CloudControlLocal.reportStatus(1, 2);
                                }
                            }
                            break;
                        } else {
                            CloudControlLocal.reportStatus(1, 0);
                            break;
                        }
                    case 2:
                        // Same flow as type 1, but with task config parsing and storage and
                        // reports under type 2.
                        if (cloudControlResult.result == 1) {
                            CloudControlRecord.Record record = new CloudControlRecord.Record();
                            record.index = cloudControlResult.version;
                            record.version = cloudControlResult.type;
                            ConfigManager.ConfigManagerHolder.getInstance();
                            ConfigManager.updateCloudControlConfig(record);
                            for (Map.Entry next : (Set<Map.Entry>) cloudControlResult.entries.entrySet()) {
                                CloudControlResult.CloudItem cloudItem = (CloudControlResult.CloudItem) next.getValue();
                                new StringBuilder("callback ChangeTaskConfig,entry.key:").append((String) next.getKey()).append("key: ").append(cloudItem.key).append(",op:").append(cloudItem.hash).append(",value:").append(cloudItem.value);
                                TaskConfigInfo taskConfigInfo = new TaskConfigInfo();
                                if (CloudControlLocal.parseTaskConfig(cloudItem.value, taskConfigInfo).booleanValue()) {
                                    new StringBuilder(" ChangeTaskConfig: TaskConfigInfo key:").append(cloudItem.key);
                                    ConfigManager.ConfigManagerHolder.getInstance();
                                    if (ConfigManager.updateTaskConfig(taskConfigInfo) == true) {
                                        CloudControlLocal.reportStatus(2, 0);
                                    } else {
                                        CloudControlLocal.reportStatus(2, 3);
                                    }
                                } else {
                                    new StringBuilder(" ChangeTaskConfig: TaskConfigInfo ParseTaskConfig erro key:").append(cloudItem.key);
                                    CloudControlLocal.reportStatus(2, 2);
                                }
                            }
                            break;
                        } else {
                            CloudControlLocal.reportStatus(2, 0);
                            break;
                        }
                    case 3:
                        // Action results are handled, including their result check and status
                        // report, by the singleton manager.
                        ActionsConfigManager.getInstance(this.context).applyActionsConfig(cloudControlResult);
                        break;
                    case 4:
                        // Wordings are parsed and saved with no status report from this path.
                        ActionWording.saveWordings(ActionWording.parseActionWordings(cloudControlResult));
                        break;
                }
            }
        }
        // Always true, whether or not any entry failed.
        return true;
    }
}
