package com.baidu.bair.impl.crash.data;

import android.os.Build;

/**
 * The Android API level the app runs on.
 */
public final class SdkVersion {
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
