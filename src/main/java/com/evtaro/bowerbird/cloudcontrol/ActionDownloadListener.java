/*
 * Handles the callbacks for one action archive download that the manager starts. On success it
 * unzips the archive into the actions directory and, for action ids of 1000 or more, writes one
 * Action row pointing at the extracted animation. Every outcome is written to the manager's shared
 * status field, so a failure here makes the manager's later parse and unzip steps stop until the
 * next result resets the status. The downloaded archive is deleted after every successful
 * download, whether or not unzipping worked.
 */
package com.evtaro.bowerbird.cloudcontrol;

import android.content.ContentValues;

import com.evtaro.bowerbird.database.BowerDatabase;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.ext.svc.storage.StorageListener;

import java.io.File;

final class ActionDownloadListener implements StorageListener {
    final ActionsConfigManager.ActionConfig config;
    final ActionsConfigManager manager;

    ActionDownloadListener(ActionsConfigManager actionsConfigManager, ActionsConfigManager.ActionConfig actionConfig) {
        this.manager = actionsConfigManager;
        this.config = actionConfig;
    }

    @Override
    public final void onCancel(StorageEntry storageEntry) {
    }

    @Override
    public final void onFailure(StorageEntry storageEntry) {
        // Status 5 is shared with the manager, so parseActionConfig and unzipActions refuse
        // further work until applyActionsConfig resets it to 0.
        this.manager.status = 5;
    }

    @Override
    public final void onRemoved(StorageEntry storageEntry) {
    }

    @Override
    public final void onStart(StorageEntry storageEntry) {
    }

    @Override
    public final void onSuccess(StorageEntry storageEntry) {
        // unzipActions returns false without extracting when the status is already nonzero.
        if (this.manager.unzipActions(storageEntry.path)) {
            ActionsConfigManager actionsConfigManager = this.manager;
            ActionsConfigManager.ActionConfig actionConfig = this.config;
            if (actionsConfigManager.status == 0) {
                ContentValues contentValues = new ContentValues();
                // Lower ids are only extracted and get no row; for example, actionId 999 leaves
                // files on disk but nothing in the Action table.
                if (actionConfig.actionId >= 1000) {
                    File filesDir = actionsConfigManager.context.getFilesDir();
                    // Same actions directory that unzipActions extracts into, so animname is the
                    // absolute path of files/actions/<name>.
                    File file = new File(filesDir, "/actions/" + actionConfig.name);
                    String absolutePath = file.getAbsolutePath();
                    contentValues.put("id", Integer.valueOf(actionConfig.actionId));
                    contentValues.put("name", actionConfig.name);
                    contentValues.put("actionsetid", Integer.valueOf(actionConfig.skillId));
                    contentValues.put("animname", absolutePath);
                    contentValues.put("animframe", Integer.valueOf(actionConfig.frameCount));
                    contentValues.put("repeat", Integer.valueOf(actionConfig.repeatCount));
                    // A -1 return is treated as a failed write and recorded as status 3.
                    if (BowerDatabase.replace("Action", "name", contentValues) == -1L) {
                        actionsConfigManager.status = 3;
                    }
                }
            }
        }
        // Runs whether unzipping or the row write failed, so the cached archive never stays behind
        // after onSuccess.
        new File(storageEntry.path).delete();
        new StringBuilder("onSuccess:").append(storageEntry.url).append("path:").append(storageEntry.path);
    }

    @Override
    public final void onProgress(StorageEntry storageEntry) {
        new StringBuilder("onProgress:").append(storageEntry.downloaded);
    }
}
