package com.baidu.bair.impl.crash.sender;

import android.content.Context;

import com.baidu.bair.impl.crash.data.CrashReport;

/**
 * Sends one crash report.
 */
public interface ReportSender {
    void send(Context context, CrashReport report) throws SendException;
}
