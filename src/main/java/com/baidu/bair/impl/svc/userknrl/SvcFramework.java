/*
 * Holds the registered services and the runtime options, looks services up by name, and resolves
 * app-private storage and cache folders with a "bair" subfolder. getService needs initCount above
 * zero and a runtime with a context. The directory methods read runtime.context without that
 * check.
 */
package com.baidu.bair.impl.svc.userknrl;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.ClientOptions;
import com.baidu.bair.ext.util.common.file.FileMover;
import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.ServiceLifecycle;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.LinkedList;
import java.util.List;

public class SvcFramework {
    /**
     * Entries are appended with no duplicate check; getService returns the first entry that
     * matches.
     */
    public final void registerService(final String name, final ServiceLifecycle callback) {
        BairServiceHelper.ServiceEntry entry = new BairServiceHelper.ServiceEntry(name, callback);
        services.add(entry);
    }

    public final ServiceLifecycle getService(final String name) {
        // Throws instead of returning null, both before init and for an unknown name.
        if (initCount <= 0 || null == runtime || runtime.context == null) {
            throw new InvalidParameterException("SvcFramework not initialized or runtime == null or "
                                                + "applicationcontext==null");
        }
        for (BairServiceHelper.ServiceEntry each_service : (List<BairServiceHelper.ServiceEntry>) services) {
            if (each_service != null
                    && (name != null ? name.equals(each_service.name) : each_service.name == null)) {
                return each_service.callback;
            }
        }
        throw new InvalidParameterException("Invalid service get(" + name + ")");
    }

    public final synchronized String getStorageDirectory() {
        Context context = runtime.context;
        File baseDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Above API level 7, getExternalFilesDir is used. Older levels build <external
            // storage>/<package>/files by hand.
            if (Build.VERSION.SDK_INT > 7) {
                baseDir = context.getExternalFilesDir(null);
            } else {
                // First try external storage directory
                final File extStore = Environment.getExternalStorageDirectory();
                // External storage directory + package name + specific file type
                final File packageDir = new File(extStore, context.getPackageName());
                baseDir = new File(packageDir, "files");
            }

            if (baseDir == null) {
                baseDir = context.getFilesDir();
            }
        } else {
            baseDir = context.getFilesDir();
        }


        String directory = baseDir.getAbsolutePath();
        String baseStr = directory + "/bair";

        File dir = new File(baseStr);
        // If a plain file has the folder's name, it is deleted and a folder is made in its place.
        // A null result means the folder could not be made.
        dir = dir.exists() ? (dir.isDirectory() ? dir : (dir.delete() ? (dir.mkdir() ? dir : null) : null))
              : (dir.mkdir() ? dir : null);
        // With baseDir /a/files this returns /a/files/bair, or /a/files itself if bair could not
        // be made.
        return dir != null ? baseStr : directory;
    }

    public final synchronized String getCacheDirectory() {
        String directory = FileMover.getDirectory(runtime.context).getAbsolutePath();
        String baseStr = directory + "/bair";

        File dir = new File(baseStr);
        dir = dir.exists() ? (dir.isDirectory() ? dir : (dir.delete() ? (dir.mkdir() ? dir : null) : null))
              : (dir.mkdir() ? dir : null);
        return dir != null ? baseStr : directory;
    }

    public List services = new LinkedList();
    public AppInfo hub;
    public ClientOptions runtime;
    public int mode;
    public int initCount = 0;
}
