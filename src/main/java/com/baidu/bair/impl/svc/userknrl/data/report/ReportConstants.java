package com.baidu.bair.impl.svc.userknrl.data.report;

/**
 * Names shared by the data report parts.
 */
public final class ReportConstants {

    /**
     * Product id written into the header of every data report.
     */
    public static final String REPORT_TYPE = "1";

    /**
     * Name of the kernel's report cache directory under the SDK cache directory; the directory
     * gets "_" and a hash of the device id appended.
     */
    public static final String CACHE_DIR_NAME = "report";

    private ReportConstants() {
    }
}
