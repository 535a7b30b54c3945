/*
 * Submits JsonRecord objects to a record sink obtained from the service manager's data-report
 * service. init creates the sink and must run before report, which otherwise returns false. Each
 * report goes through reportWithMode, where ReportModeMapping turns a ReportMode constant into a
 * switch case choosing plain submit, submitTyped with 2, or both. One shared instance is reached
 * through ReporterHolder.
 */
package com.evtaro.bowerbird.message;

import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.record.JsonRecord;
import com.baidu.bair.ext.svc.record.RecordProvider;
import com.baidu.bair.ext.svc.record.RecordSink;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.security.InvalidParameterException;

public final class StatsReporter {
    private RecordSink reporter = null;

    /**
     * Returns true if the sink already exists; otherwise creates it and returns whether createSink
     * gave a non-null sink, so a failed attempt is tried again on the next call.
     */
    public final Boolean init() {
        if (this.reporter == null) {
            BairServiceHelper.InstanceHolder.getInstance();
            RecordProvider recordProvider = ServiceManager.SingletonHolder.getInstance().getDataReportService();
            BairServiceHelper.InstanceHolder.getInstance();
            this.reporter = recordProvider.createSink(ServiceManager.SingletonHolder.getInstance().hub);

            return Boolean.valueOf(this.reporter != null);
        }
        return Boolean.valueOf(true);
    }

    /**
     * Always uses RETRY: mode 2 reads modeIndexes[1], which is 2, so the record goes to
     * submitTyped(record, 2).
     */
    public final Boolean report(JsonRecord record) {
        return reportWithMode(record, ReportMode.RETRY);
    }

    /**
     * mode must be one of the ReportMode constants, 1 to 3; any other value indexes outside
     * modeIndexes and throws ArrayIndexOutOfBoundsException, which is not caught here.
     */
    private Boolean reportWithMode(JsonRecord record, int mode) {
        if (this.reporter == null)
            return Boolean.valueOf(false);
        new StringBuilder("Do_report:").append(record.root.toString());
        try {
            switch (ReportModeMapping.modeIndexes[(mode - 1)]) {
                case 1:
                    this.reporter.submit(record);
                    return Boolean.valueOf(true);
                case 2:
                    this.reporter.submitTyped(record, 2);
                    return Boolean.valueOf(true);
                case 3:
                    // submit plainly first, then with flag 2 if that did not succeed
                    if (!this.reporter.submit(record))
                        this.reporter.submitTyped(record, 2);
                    return Boolean.valueOf(true);
            }
            return Boolean.valueOf(true);

        } catch (InvalidParameterException e) {
            return Boolean.valueOf(false);
        }
    }

    public static final class ReporterHolder {
        private static final StatsReporter instance = new StatsReporter();

        public static StatsReporter getInstance() {
            return instance;
        }
    }

    /**
     * Plain int constants with a values() list; ReportModeMapping sizes its table from values().
     */
    static final class ReportMode {
        public static final int DIRECT = 0x00000001;
        public static final int FALLBACK = 0x00000003;
        public static final int RETRY = 0x00000002;
        private static final int[] modes = {DIRECT, RETRY, FALLBACK};


        protected ReportMode() {
        }

        public static int[] values() {
            // Returns a copy so callers cannot change the shared modes array.
            return (int[]) modes.clone();
        }
    }
}
