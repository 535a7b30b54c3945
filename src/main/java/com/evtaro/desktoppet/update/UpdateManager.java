package com.evtaro.desktoppet.update;

import android.os.Environment;
import android.os.Handler;

import com.baidu.bair.ext.svc.b_2;
import com.baidu.bair.ext.svc.g.response.c;
import com.baidu.bair.impl.svc.services.a_2;

import java.io.File;
import java.io.IOException;

/**
 * Update manager.
 */
public final class UpdateManager {
    /**
     * Update service instance.
     */
    public c updateService = null;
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
    private String apkDir = "";
    String apkPath;
    /**
     * Last update info.
     */
    com.baidu.bair.ext.svc.g.b.a.a_2 updateInfo;

    /**
     * Update listener.
     */
    public com.baidu.bair.ext.svc.g.b.a listener = new UpdateListener(this);

    /**
     * Init update manager.
     * @param msgHandler pass  handler to receive message.
     * @return false when the download directory could not be resolved
     */
    public final boolean init(Handler msgHandler) {
        this.handler = msgHandler;

        try {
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

        b_2.b.a();
        updateService = ((com.baidu.bair.ext.svc.g.b.b) a_2.a.a().a("svc:versionupdate")).a(listener);

        return true;
    }

    /**
     * Check if there are new update.
     */
    public final void checkUpdate() {
        if (updateService != null) {
            updateService.a();
        }
    }

    /**
     * Download new update.
     */
    public final void downloadUpdate() {
        String fullPath = apkDir + String.valueOf(System.currentTimeMillis()) + ".apk";
        updateService.a(updateInfo.h, fullPath);
    }

    /**
     * Install new update.
     */
    public final void installUpdate() {
        if (updateService != null && apkPath != null) {
            File file = new File(apkPath);
            if (file.exists()) {
                updateService.a(apkPath);
            }

        }
    }

    /**
     * Notify UI with update state.
     * @param msgId state id.
     */
    final  void notifyState(int msgId) {
        if (handler != null) {
            handler.sendEmptyMessage(msgId);
        }
    }

}
