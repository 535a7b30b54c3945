/*
 * Supplies the ordered lists of fields used when building crash reports, plus fixed logcat
 * arguments. Exception reports, uncaught or not, use the shared default fields followed by the
 * exception stack trace, its hash and the thread details. ANR reports use the same defaults
 * followed by the ANR stack trace and its hash.
 */
package com.baidu.bair.impl.crash;

import com.evtaro.desktoppet.main.WelcomeActivity;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class CrashReportFields {

    /**
     * The order here is the order in which these fields appear in every returned list.
     */
    private static ReportField[] defaultReportFields = new ReportField[]{ReportField.REPORT_ID, ReportField.REPORT_TYPE, ReportField.PACKAGE_NAME, ReportField.APP_VERSION_CODE,
            ReportField.APP_VERSION_NAME, ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE, ReportField.INSTALLATION_ID, ReportField.FILE_PATH, ReportField.TOTAL_MEM_SIZE,
            ReportField.AVAILABLE_MEM_SIZE, ReportField.DUMPSYS_MEMINFO, ReportField.ALL_THREAD_STACK_TRACE, ReportField.BUILD_CONFIG, ReportField.CUSTOM_DATA, ReportField.EXTRA_DATA,
            ReportField.PRODUCT_DATA, ReportField.PLUGIN_DATA, ReportField.HOTFIX_DATA, ReportField.ENVIRONMENT, ReportField.SHARED_PREFERENCES, ReportField.INITIAL_CONFIGURATION,
            ReportField.CRASH_CONFIGURATION, ReportField.SETTINGS_SYSTEM, ReportField.SETTINGS_SECURE, ReportField.SETTINGS_GLOBAL, ReportField.MEDIA_CODEC_LIST, ReportField.USER_IP,
            ReportField.APPLICATION_LOG, ReportField.DROPBOX, ReportField.LOGCAT, ReportField.EVENTSLOG, ReportField.RADIOLOG, ReportField.PHONE_MODEL, ReportField.ANDROID_VERSION,
            ReportField.BRAND, ReportField.PRODUCT, ReportField.BUILD, ReportField.DEVICE_ID, ReportField.DISPLAY, ReportField.DEVICE_FEATURES};

    /**
     * logcat arguments that print the most recent 100 lines in the "time" output format.
     */
    public static final String[] logcatArgs = {"-t", Integer.toString(100), "-v", "time"};

    public static Class getMainClass() {
        return WelcomeActivity.class;
    }

    public static String getDefaultName() {
        return "";
    }

    public static int getDefaultCode() {
        return 0;
    }


    /**
     * Builds a new list on each call, so a caller can change it without affecting later reports.
     * exceptionReportFields is declared further down but is already set, because static
     * initialisation finishes before an outside caller can run this method.
     */
    public static List getReportFields() {
        LinkedList<ReportField> fields = new LinkedList<ReportField>();
        fields.addAll(Arrays.asList(defaultReportFields));
        fields.addAll(Arrays.asList(exceptionReportFields));
        return fields;
    }

    /**
     * 获取JVM异常上报的日志列表
     * @return 异常列表
     */
    public static List getJvmReportFields() {
        // 目前和exception一致，都是JVM级别异常，故沿用即可
        return getReportFields();
    }


    private static ReportField[] exceptionReportFields = new ReportField[]{
            ReportField.EXCEPTION_STACK_TRACE, ReportField.EXCEPTION_STACK_TRACE_HASH, ReportField.EXCEPTION_THREAD_DETAILS};

    /**
     * Same construction as getReportFields, but the two ANR fields are appended.
     */
    public static List getAnrReportFields() {
        LinkedList<ReportField> fields = new LinkedList<ReportField>();
        fields.addAll(Arrays.asList(defaultReportFields));
        fields.addAll(Arrays.asList(anrReportFields));
        return fields;
    }

    public static String[] getLogcatArgs() {
        return null;
    }

    private static ReportField[] anrReportFields = new ReportField[]{ReportField.ANR_STACK_TRACE, ReportField.ANR_STACK_TRACE_HASH};

}
