package com.baidu.bair.ext.base.common.util;

import android.content.Context;

/**
 * Facts about the app's package.
 */
public final class AppInfoUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
