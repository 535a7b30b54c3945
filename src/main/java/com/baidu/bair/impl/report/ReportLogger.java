package com.baidu.bair.impl.report;

import android.util.Log;

/**
 * Error log of the report files.
 */
public final class ReportLogger {

    public static void log(String msg) {
        Log.e("Bair_Report", msg);
    }
}
