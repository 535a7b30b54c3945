package com.baidu.bair.impl.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.bair.impl.codec.CryptoUtil;

/**
 * Signing certificates of APK files, in a form that compares as text.
 */
public final class SignatureUtil {

    /** The bytes as Base64 text; null for null. */
    public static String toBase64(byte[] data) {
        return data == null ? null : new String(CryptoUtil.encode(data));
    }

    /** The signing certificate of an APK file, or null where it can't be read. */
    public static byte[] getApkSignature(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_SIGNATURES);
        if (info != null && info.signatures != null && info.signatures.length > 0) {
            return info.signatures[0].toByteArray();
        }
        return null;
    }

    /** Whether the app is built debuggable. */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
