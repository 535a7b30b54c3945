package com.baidu.bair.impl.crash;

import java.util.List;
import java.util.Map;

/**
 * What one report is made of: its type and fields, and the exception or ANR stack it describes.
 */
public final class CrashInfo {
    public String reportType;
    /** The ReportFields to write, in order. */
    public List fields;
    public Thread thread;
    public Throwable exception;
    public Map<String, String> customData;
    /** An uncaught exception: the process ends once the report is out. */
    public boolean uncaught;
    /** The main thread's stack of an ANR. */
    public StackTraceElement[] stackTrace;
}
