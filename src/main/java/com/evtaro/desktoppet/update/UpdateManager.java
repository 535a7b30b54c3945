/*
 * Wraps the update service for the rest of the app. init records the handler that receives state
 * messages, prepares a download folder on external storage, and asks the service manager for the
 * version update service, which builds a Checker bound to this manager's UpdateListener.
 * checkUpdate, downloadUpdate and installUpdate then drive that Checker, while the listener writes
 * results back into the package-private fields. init must succeed first; until then updateService
 * is null, and checks and installs do nothing.
 */
package com.evtaro.desktoppet.update;

import android.os.Environment;
import android.os.Handler;

import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.g.response.Checker;
import com.baidu.bair.ext.svc.g.response.Session;
import com.baidu.bair.ext.svc.g.response.SessionHandler;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.io.File;
import java.io.IOException;

/**
 * Update manager.
 */
public final class UpdateManager {
    /**
     * Update service instance.
     */
    public Checker updateService = null;
    /**
     * Check state.
     */
    boolean checkSucceeded = false;
    /**
     * Download state.
     */
    boolean downloading = false;
    /**
     * Update message reported handler.
     */
    private Handler handler = null;
    /**
     * Empty until init succeeds; after that it holds the canonical external storage path followed
     * by /bb/.
     */
    private String apkDir = "";
    String apkPath;
    /**
     * Last update info.
     */
    Session.SessionInfo updateInfo;

    /**
     * Update listener.
     */
    public Session listener = new UpdateListener(this);

    /**
     * Init update manager.
     * @param msgHandler pass  handler to receive message.
     * @return false when the download directory could not be resolved
     */
    public final boolean init(Handler msgHandler) {
        this.handler = msgHandler;

        try {
            // If the canonical path cannot be resolved, state 1 is posted and init returns false
            // without creating the service.
            this.apkDir = Environment.getExternalStorageDirectory().getCanonicalPath();
            this.apkDir += "/bb/";

            File dir = new File(this.apkDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (IOException e) {
            notifyState(1);
            return false;
        }

        BairServiceHelper.InstanceHolder.getInstance();
        updateService = ((SessionHandler) ServiceManager.SingletonHolder.getInstance().getService("svc:versionupdate")).createUpdater(listener);

        return true;
    }

    /**
     * Check if there are new update.
     */
    public final void checkUpdate() {
        if (updateService != null) {
            updateService.startCheck();
        }
    }

    /**
     * Download new update.
     */
    public final void downloadUpdate() {
        // Each download gets a new name from the current millisecond time, for example apkDir +
        // 123456 + ".apk". The service reports the final path back through the listener's
        // complete.
        String fullPath = apkDir + String.valueOf(System.currentTimeMillis()) + ".apk";
        updateService.startDownload(updateInfo.url, fullPath);
    }

    /**
     * Install new update.
     */
    public final void installUpdate() {
        // Installs only after complete has set apkPath, and only if that file still exists.
        if (updateService != null && apkPath != null) {
            File file = new File(apkPath);
            if (file.exists()) {
                updateService.installApk(apkPath);
            }

        }
    }

    /**
     * Notify UI with update state.
     * @param msgId state id.
     */
    final  void notifyState(int msgId) {
        // Until init supplies a handler, states are dropped.
        if (handler != null) {
            handler.sendEmptyMessage(msgId);
        }
    }

}
