/*
 * Turns uncaught exceptions, reported JVM exceptions and ANR stack traces into crash report files,
 * and uploads those files on a background thread. init must run first: it fills sessionInfo with
 * the application, start date and metadata, and it creates the three observers that receive this
 * handler. Each handle method asks CrashCounter how often its crash key has been seen today. For
 * the first three occurrences it builds a report from sessionInfo and the collectors' data and
 * writes it to disk, and CrashSender then uploads it unless deferSending is set.
 */
package com.baidu.bair.impl.crash;

import android.app.Application;
import android.os.Debug;

import com.baidu.bair.ext.facade.EnabledCheck;
import com.baidu.bair.ext.facade.ResultListener;
import com.baidu.bair.impl.crash.observer.ForegroundObserver;
import com.baidu.bair.impl.crash.observer.LifecycleObserver;
import com.baidu.bair.impl.crash.observer.ProcessObserver;
import com.baidu.bair.impl.crash.data.CrashReport;
import com.baidu.bair.impl.crash.data.MetadataCollector;
import com.baidu.bair.impl.crash.data.SessionInfo;
import com.baidu.bair.impl.crash.log.DefaultLogger;
import com.baidu.bair.impl.crash.log.LogWriter;
import com.baidu.bair.impl.crash.net.CrashKeyBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CrashHandler {

    /**
     * Used for internal logging concerning BAIR processing.
     */
    public static LogWriter logger = new DefaultLogger();

    /**
     * Log Tag used by BAIR.
     */
    public static final String TAG = CrashHandler.class.getSimpleName();

    /**
     * EnabledCheck instances consulted before an uncaught exception is counted; if any of them
     * returns false, the process is killed immediately.
     */
    private final List reportFilters;

    /**
     * When true, reports stay on disk instead of being sent at once, and out-of-memory crashes
     * also get a heap dump.
     */
    public boolean deferSending;

    private Application application;
    public final SessionInfo sessionInfo;
    /**
     * ResultListener instances; each one is given the same map to fill with custom data for every
     * report.
     */
    public final List dataCollectors;

    public CrashHandler() {
        this.sessionInfo = new SessionInfo();
        this.dataCollectors = new ArrayList();
        this.reportFilters = new ArrayList();
        this.deferSending = false;
    }
    

    /**
     * Initialises crash handling with the application. Only the first call has an effect.
     *
     * @param app The application
     */
    public final synchronized void init(Application app) {
        // A non-null application also marks the handler as initialised, so later calls do nothing.
        if (application == null) {
            application = app;
            GregorianCalendar startDate = new GregorianCalendar();
            Map metadata = MetadataCollector.collect(application);
            this.sessionInfo.application = application;
            this.sessionInfo.appStartDate = startDate;
            this.sessionInfo.metadata = metadata;

            new LifecycleObserver(this);
            new ForegroundObserver(this);
            new ProcessObserver(this);
        }
    }

    public final synchronized void handleUncaughtException(Thread thread, Throwable ex) {
        // Assumes init has already run, because application is dereferenced here.
        String msg = "UncaughtJVMException " + ex.getClass().getSimpleName() + " for " + application.getPackageName() + "caught.";
        for (EnabledCheck filter : (List<EnabledCheck>) reportFilters) {
            try {
                if (!filter.isEnabled()) {
                    killProcess(ex);
                    return;
                }
            } catch (Exception e) {
                // A filter that throws is skipped, and the remaining filters still run.
                String fe = "Report Filter exception:" + e;
                e.printStackTrace();
            }
        }
        // counter++
        CrashCounter counter = CrashCounter.getInstance(application);
        int counts = counter.recordCrash(CrashKeyBuilder.getExceptionKey(ex));
        // Example: the fourth uncaught exception with the same key on one day kills the process
        // without writing a report.
        if (counts > 3) {
            killProcess(ex);
        } else {
            // write to local storage
            Map<String, String> data = new TreeMap();
            collectData(data);
            CrashInfo info = new CrashInfo();
            info.reportType = "JVMUncaughtException";
            info.fields = CrashReportFields.getReportFields();
            info.thread = thread;
            info.exception = ex;
            info.customData = data;
            info.uncaught = true;
            writeReport(info);
        }
    }

    public final synchronized void handleJvmException(Throwable ex) {
        if (application != null) {
            String msg = "JVMException " + ex.getClass().getSimpleName() + " for " + application.getPackageName() + "received.";
            // counter++
            CrashCounter counter = CrashCounter.getInstance(application);
            int counts = counter.recordCrash(CrashKeyBuilder.getExceptionKey(ex));
            // A repeated exception here writes no new report; instead it starts the upload of
            // reports already stored.
            if (counts > 3) {
                sendPendingReports();
            } else {
                // write to local storage
                Map<String, String> data = new TreeMap();
                collectData(data);
                CrashInfo info = new CrashInfo();
                info.reportType = "JVMException";
                info.fields = CrashReportFields.getJvmReportFields();
                info.exception = ex;
                info.customData = data;
                writeReport(info);
            }

        }
    }

    public final synchronized void handleAnr(StackTraceElement[] stack) {
        String msg = "ANR for " + application.getPackageName() + "caught.";
        CrashCounter counter = CrashCounter.getInstance(application);
        int counts = counter.recordCrash(CrashKeyBuilder.getStackTraceKey(stack));
        if (counts > 3) {
            sendPendingReports();
        } else {
            // write to local storage
            Map<String, String> data = new TreeMap();
            collectData(data);
            CrashInfo info = new CrashInfo();
            info.reportType = "ANR";
            info.fields = CrashReportFields.getAnrReportFields();
            info.stackTrace = stack;
            info.customData = data;
            writeReport(info);
        }
    }

    /**
     * Create the crash report file.
     *
     * @param info crash info
     */
    private void writeReport(CrashInfo info) {
        CrashReport bairReport = this.sessionInfo.createReport(info);

        long timestamp = new GregorianCalendar().getTimeInMillis();
        // File names take the form type-key-millis, as in "ANR-<stack key>-<millis>.baircrash";
        // the timestamp keeps repeated crashes of one key apart.
        String stacktype = info.reportType + "-";
        if (info.exception != null) {
            stacktype += CrashKeyBuilder.getExceptionKey(info.exception);
            stacktype += "-";
        } else if (info.stackTrace != null) {
            stacktype += CrashKeyBuilder.getStackTraceKey(info.stackTrace);
            stacktype += "-";
        }
        String reportFileName = stacktype + timestamp;

        // isOutOfMemoryCause walks the whole cause chain, so a wrapped OutOfMemoryError also
        // triggers the dump. The dump is written next to the report under the same base name.
        if (deferSending && (info.exception != null) && isOutOfMemoryCause(info.exception)) {
            try {
                Debug.dumpHprofData(CrashFileLocator.getCrashDirectory(application) + "/" + reportFileName + ".bairhprof");
            } catch (Exception e) {
            }
        }

        reportFileName += ".baircrash";

        // Writing the report to the crash directory.
        PrintWriter report = null;
        try {
            String msg = "Writing crash report file " + reportFileName + ".";
            ReportStorage storage = new ReportStorage(application);
            report = new PrintWriter(new BufferedWriter(new FileWriter(new File(CrashFileLocator.getCrashDirectory(storage.context), reportFileName))));
            report.print(bairReport.content.toString());
            report.flush();
        } catch (Exception e) {

        } finally {
            if (report != null) {
                report.close();
            }
        }

        if (!deferSending) {
            CrashSender sender = startSender();
            // For an uncaught exception the handler waits for the upload thread to finish, because
            // killing the process first would cut the upload off.
            if (info.uncaught) {
                try {
                    sender.join();
                } catch (InterruptedException e) {
                }
                killProcess(info.exception);
            }
        }
    }

    private CrashSender startSender() {
        CrashSender sender = new CrashSender(application);
        sender.start();
        return sender;
    }

    /**
     * Kills the current process.
     */
    private void killProcess(Throwable e) {
        new StringBuilder().append(application.getPackageName()).append(" fatal error : ").append(e.getMessage());
        // System.exit is reached only if killing this process's own pid has not already ended it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    private void sendPendingReports() {
        if (!deferSending) {
            CrashFileLocator locator = new CrashFileLocator(application);
            String[] reports = locator.listCrashFiles();
            // A sender thread is started only when at least one crash file is present.
            if ((reports != null) && (reports.length > 0)) {
                startSender();
            }
        }
    }

    /**
     * Collects crash data.
     *
     * @param crashReportData Map that will receive the collected data.
     */
    private void collectData(Map crashReportData) {
        for (ResultListener p : (List<ResultListener>) dataCollectors) {
            p.onResult(crashReportData);
        }
    }

    private boolean isOutOfMemoryCause(Throwable e) {
        // Matches the exact class name, so subclasses are not counted. The recursion ends when
        // getCause returns null.
        if ("java.lang.OutOfMemoryError".equals(e.getClass().getName())) {
            return true;
        }
        Throwable cause = e.getCause();
        if (cause != null) {
            return isOutOfMemoryCause(cause);
        }
        return false;
    }
}
