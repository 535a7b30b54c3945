/*
 * Processes cloud results that carry action definitions: each JSON item becomes an ActionConfig,
 * and a download of its archive into the cache directory is started with its own
 * ActionDownloadListener. The status field is shared by parsing, the download callbacks and
 * unzipping: 0 means no failure, 2 a parse error, 3 a failed database write and 5 a failed
 * download or unzip. Once it is nonzero, no further items are parsed, downloaded or unzipped. One
 * instance exists per process, created from the first context passed in.
 */
package com.evtaro.bowerbird.cloudcontrol;

import android.content.Context;

import com.evtaro.bowerbird.util.ZipUtils;
import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.cloud.CloudControlResult;
import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ActionsConfigManager {
    private static volatile ActionsConfigManager instance;
    Context context;
    /**
     * Reset to 0 at the start of every applyActionsConfig call; any other value stops the
     * remaining work.
     */
    int status = 0;

    /**
     * Extracts into files/actions, creating the directory and its parents if needed; any exception
     * from the unzip becomes status 5 and a false return.
     */
    final boolean unzipActions(String zipPath) {
        if (status != 0) {
            return false;
        }
        File filesDir = context.getFilesDir();
        File file = new File(filesDir, "/actions/");
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            ZipUtils.unzip(zipPath, file.getAbsolutePath());
            return true;
        } catch (Exception e) {
            e.getMessage();
            status = 5;
            return false;
        }
    }

    /**
     * Filled by parseActionConfig; the four numbers arrive as JSON strings and are parsed into
     * ints.
     */
    public static final class ActionConfig {
        public int actionId;
        public int frameCount;
        public String name;
        public int repeatCount;
        public int skillId;
        public String url;
    }

    /**
     * Keeps the application context, so the singleton never holds on to the caller's own context.
     */
    private ActionsConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field; only the first caller's context is used and
     * later ones are ignored.
     */
    public static ActionsConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ActionsConfigManager.class) {
                if (instance == null) {
                    instance = new ActionsConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only result 1 carries changes; any other result does nothing and sends no status report.
     */
    public final void applyActionsConfig(CloudControlResult cloudControlResult) {
        status = 0;
        if (cloudControlResult.result == 1) {
            CloudControlRecord.Record record = new CloudControlRecord.Record();
            // The result's version goes into index and its type into version;
            // CloudControlLocal.start reads them back in that order to build the next request.
            record.index = cloudControlResult.version;
            record.version = cloudControlResult.type;
            ConfigManager.ConfigManagerHolder.getInstance();
            ConfigManager.updateCloudControlConfig(record);
            for (Map.Entry next : (Set<Map.Entry>) cloudControlResult.entries.entrySet()) {
                // A failure in an earlier entry skips every later entry.
                if (status != 0) {
                    break;
                }
                CloudControlResult.CloudItem cloudItem = (CloudControlResult.CloudItem) next.getValue();
                new StringBuilder("callback ChangeActionsConfig,entry.key:").append((String) next.getKey()).append("key: ").append(cloudItem.key).append(",op:").append(cloudItem.hash).append(",value:").append(cloudItem.value);
                // Each value is read as an array of action objects, one download per object.
                JSONTokener jSONTokener = new JSONTokener(cloudItem.value);
                try {
                    JSONArray jSONArray = (JSONArray) jSONTokener.nextValue();
                    for (int i = 0; i < jSONArray.length(); i++) {
                        String actionJson = ((JSONObject) jSONArray.get(i)).toString();
                        ActionConfig actionConfig = new ActionConfig();
                        // A parse failure sets status 2, so this item and all later ones start no
                        // download.
                        if (parseActionConfig(actionJson, actionConfig)) {
                            if (status == 0) {
                                String url = actionConfig.url;
                                // 47 is the code of '/', so the file name keeps its leading slash;
                                // for a url ending in "/a/walk.zip" it is "/walk.zip" and the
                                // cache path ends in "//walk.zip".
                                String fileName = url.substring(url.lastIndexOf(47));
                                String downloadPath = this.context.getCacheDir().getAbsolutePath() + "/" + fileName;
                                StorageConfig storageConfig = new StorageConfig();
                                storageConfig.overwrite = true;
                                storageConfig.type = 1; // a download (2 would upload the file at downloadPath)
                                // A failed download is retried up to three times, and an existing
                                // file at the same path is overwritten.
                                storageConfig.retryCount = 3;
                                storageConfig.priority = 1;
                                BairServiceHelper.InstanceHolder.getInstance();
                                ServiceManager.SingletonHolder.getInstance().getUpDownloadService().download(actionConfig.url, downloadPath, storageConfig, new ActionDownloadListener(this, actionConfig));
                            }
                        } else {
                            new StringBuilder(" ChangeActionsConfig: TaskConfigInfo ParseTaskConfig erro key:").append(cloudItem.key);
                        }
                    }
                } catch (JSONException e) {
                    e.getMessage();
                    // Status 2 makes the loop stop at the next entry.
                    status = 2;
                }
            }
            // Reports once for type 3 with the final status, which is 0 when every item parsed and
            // its download was started.
            CloudControlLocal.reportStatus(3, status);
        }
    }

    /**
     * Returns false at once if a failure is already recorded; otherwise a missing field or a
     * non-numeric number such as "actionid":"x" sets status 2 and returns false.
     */
    private boolean parseActionConfig(String json, ActionConfig actionConfig) {
        boolean parsed = true;
        if (status != 0) {
            parsed = false;
        } else {
            JSONTokener jSONTokener = new JSONTokener(json);
            try {
                JSONObject jSONObject = (JSONObject) jSONTokener.nextValue();
                new StringBuilder("ActionsConfig  ParseActionsConfig: ").append(jSONObject.toString());
                actionConfig.actionId = Integer.parseInt(jSONObject.getString("actionid"));
                actionConfig.skillId = Integer.parseInt(jSONObject.getString("skillid"));
                actionConfig.frameCount = Integer.parseInt(jSONObject.getString("framecount"));
                actionConfig.repeatCount = Integer.parseInt(jSONObject.getString("repeatcount"));
                actionConfig.name = jSONObject.getString("name");
                actionConfig.url = jSONObject.getString("url");
            } catch (JSONException | NumberFormatException e) {
                new StringBuilder("ParseActionsConfig:exception ").append(e.getMessage());
                status = 2;
                parsed = false;
            }
        }
        return parsed;
    }
}
