package com.baidu.bair.ext.util.common.id;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.baidu.bair.impl.device2.DeviceExtraUtil;

import java.util.List;

/**
 * Names the running process and identifies the device and the package/process pair.
 */
public final class ContextIdUtil {

    /** The full name of this process, with its ":suffix"; the package name when not found. */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /** The package and process, which tells this process's data apart from another's. */
    public static String getContextId(Context context) {
        return context.getPackageName() + "|" + getProcessName(context);
    }

    /** The device id. */
    public static String getId(Context context) {
        return DeviceExtraUtil.getDeviceId(context);
    }
}
