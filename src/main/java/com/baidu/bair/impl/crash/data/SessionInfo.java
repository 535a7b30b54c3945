package com.baidu.bair.impl.crash.data;

import android.app.Application;
import android.os.Environment;
import android.os.StatFs;

import com.baidu.bair.impl.crash.CrashInfo;
import com.baidu.bair.impl.crash.ReportField;
import com.baidu.bair.impl.crash.net.CrashKeyBuilder;
import com.baidu.bair.impl.device.DeviceInfoUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * What is known about the running app: its start, the metadata collected then, the session
 * entries and configs the app adds. It turns a CrashInfo into a report.
 */
public final class SessionInfo {

    public Application application;
    public GregorianCalendar appStartDate;
    /** ReportField to value, collected once at start. */
    public Map metadata;
    /** Entry objects, each once. */
    public List entries = new ArrayList();
    public Map configs = new HashMap();

    /**
     * One key/value/extra entry of the session.
     */
    public static class Entry {
        public String key;
        public String value;
        public String extra;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Entry)) {
                return false;
            }
            Entry e = (Entry) o;
            return same(key, e.key) && same(value, e.value) && same(extra, e.extra);
        }

        @Override
        public int hashCode() {
            return (key == null ? 0 : key.hashCode()) * 31 * 31 + (value == null ? 0 : value.hashCode()) * 31
                    + (extra == null ? 0 : extra.hashCode());
        }

        private static boolean same(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    /**
     * Builds the report of the fields the info names; a field with no value here is left out.
     */
    public CrashReport createReport(CrashInfo info) {
        CrashReport report = new CrashReport();
        for (Object o : info.fields) {
            ReportField field = (ReportField) o;
            try {
                Object value = metadata == null ? null : metadata.get(field);
                if (value == null) {
                    value = collect(field, info);
                }
                if (value != null) {
                    report.content.put(field.name(), value);
                }
            } catch (Exception e) {
                // a field that can't be collected is left out
            }
        }
        return report;
    }

    private Object collect(ReportField field, CrashInfo info) {
        switch (field) {
            case REPORT_ID:
                return UUID.randomUUID().toString();
            case REPORT_TYPE:
                return info.reportType;
            case USER_APP_START_DATE:
                return appStartDate == null ? null : format(appStartDate);
            case USER_CRASH_DATE:
                return format(new GregorianCalendar());
            case TOTAL_MEM_SIZE:
                return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
            case AVAILABLE_MEM_SIZE:
                return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
            case ALL_THREAD_STACK_TRACE: {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                    sb.append(e.getKey().getName()).append('\n').append(frames(e.getValue()));
                }
                return sb.toString();
            }
            case CUSTOM_DATA:
                return lines(info.customData);
            case EXTRA_DATA: {
                StringBuilder sb = new StringBuilder();
                for (Object o : new ArrayList(entries)) {
                    Entry e = (Entry) o;
                    sb.append(e.key).append('=').append(e.value).append('|').append(e.extra).append('\n');
                }
                return sb.toString();
            }
            case PRODUCT_DATA:
                return lines(configs);
            case CRASH_CONFIGURATION:
                return application == null ? null : application.getResources().getConfiguration().toString();
            case USER_IP:
                return application == null ? null : DeviceInfoUtil.getIpAddress(application);
            case EXCEPTION_STACK_TRACE: {
                if (info.exception == null) {
                    return null;
                }
                StringWriter sw = new StringWriter();
                info.exception.printStackTrace(new PrintWriter(sw));
                return sw.toString();
            }
            case EXCEPTION_STACK_TRACE_HASH:
                return info.exception == null ? null : CrashKeyBuilder.getExceptionKey(info.exception);
            case EXCEPTION_THREAD_DETAILS: {
                Thread t = info.thread;
                return t == null ? null : "id=" + t.getId() + "\nname=" + t.getName() + "\npriority=" + t.getPriority()
                        + (t.getThreadGroup() == null ? "" : "\ngroupName=" + t.getThreadGroup().getName());
            }
            case ANR_STACK_TRACE:
                return info.stackTrace == null ? null : frames(info.stackTrace);
            case ANR_STACK_TRACE_HASH:
                return info.stackTrace == null ? null : CrashKeyBuilder.getStackTraceKey(info.stackTrace);
            default:
                return null;
        }
    }

    private static String format(Calendar date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(date.getTime());
    }

    private static String frames(StackTraceElement[] stack) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : stack) {
            sb.append("\tat ").append(e).append('\n');
        }
        return sb.toString();
    }

    private static String lines(Map map) {
        if (map == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : new HashMap(map).entrySet()) {
            Map.Entry e = (Map.Entry) o;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
