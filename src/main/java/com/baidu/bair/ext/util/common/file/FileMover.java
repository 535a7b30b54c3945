package com.baidu.bair.ext.util.common.file;

import android.content.Context;

import com.baidu.bair.impl.common.util.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * File placement helpers: the SDK's base directory, moving a finished file into place, and a free
 * path beside an existing file.
 */
public final class FileMover {

    /** The external cache directory when there is one, else the app's cache directory. */
    public static File getDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** Moves the file to the path, copying it where a rename can't. */
    public static void move(File src, String dst) throws IOException {
        File dest = new File(dst);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!src.renameTo(dest)) {
            FileUtils.copyFile(src, dest);
            src.delete();
        }
    }

    /** The path itself when it is free, else the same name with a number added (a(1).txt). */
    public static String toUniquePath(String path) throws IOException {
        File file = new File(path);
        return FileUtils.uniqueFilePath(file.getParent(), file.getName(), 1);
    }
}
