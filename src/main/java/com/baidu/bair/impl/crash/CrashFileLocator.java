/*
 * Resolves the directory that holds crash reports and lists the report file names in it.
 * CrashHandler and CrashSender both go through getCrashDirectory, so reports are written, read and
 * deleted in one place.
 */
package com.baidu.bair.impl.crash;

import android.content.Context;
import android.os.Environment;

import com.baidu.bair.impl.crash.data.SdkVersion;

import java.io.File;

public final class CrashFileLocator {

    private final Context context;

    public CrashFileLocator(Context context) {
        this.context = context;
    }

    /**
     * Returns bare file names, not paths, and callers resolve them against getCrashDirectory. An
     * absent context or a failed listing gives an empty array.
     */
    public final String[] listCrashFiles() {
        if (context == null) {
            return new String[0];
        }

        File dir = getCrashDirectory(context);

        if (dir == null) {
            return new String[0];
        }

        String msg = "Looking for error files in " + dir.getAbsolutePath();

        final CrashFileFilter fileNameFilter = new CrashFileFilter(this);

        String[] result = dir.list(fileNameFilter);
        return result != null ? result : new String[0];
    }

    public static File getCrashDirectory(Context context) {
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory();
        }
        // External storage is used only when it is mounted, readable and writable and the SDK
        // level is below 23; otherwise the internal files directory is used.
        if (dir == null || !dir.canRead() || !dir.canWrite() || SdkVersion.getSdkInt() >= 23) {
            dir = context.getFilesDir();
        }
        File crashDir = new File(dir, "bair" + File.separator + "crash" + File.separator + context.getPackageName());
        // If the per-package subdirectory cannot be created, the base directory itself is
        // returned.
        if (crashDir.exists() || crashDir.mkdirs()) {
            return crashDir;
        } else {
            return dir;
        }
    }
}
