package com.baidu.bair.impl.crash.data;

import org.json.JSONObject;

/**
 * One crash report: the ReportField names and their values.
 */
public final class CrashReport {
    public JSONObject content = new JSONObject();
}
