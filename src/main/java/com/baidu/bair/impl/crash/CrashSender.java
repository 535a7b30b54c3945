/*
 * Background thread that uploads every stored crash report and deletes each report it has dealt
 * with. It lists files from the crash directory, loads each one through ReportStorage and posts it
 * with HttpReportSender.
 */
package com.baidu.bair.impl.crash;

import android.content.Context;

import com.baidu.bair.impl.crash.data.CrashReport;
import com.baidu.bair.impl.crash.sender.HttpReportSender;
import com.baidu.bair.impl.crash.sender.ReportSender;
import com.baidu.bair.impl.crash.sender.SendException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public final class CrashSender extends Thread {

    private final Context context;

    public CrashSender(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String[] reportFiles = new CrashFileLocator(context).listCrashFiles();
        // Sorting by name orders the files by report type, then key, then timestamp.
        Arrays.sort(reportFiles);
        for (String fileName: reportFiles) {
            try {
                CrashReport reportToSend = new ReportStorage(context).loadReport(fileName);
                ReportSender sender = new HttpReportSender();
                try {
                    new StringBuilder("Sending report using ").append(sender.getClass().getName());
                    sender.send(context, reportToSend);
                    new StringBuilder("Sent report using ").append(sender.getClass().getName());
                } catch (SendException e) {
                    new StringBuilder("Report send failed using ").append(sender.getClass().getName());
                    // Rethrown so that the outer handler keeps the file for a later attempt and
                    // moves on to the next report.
                    throw e;
                }
                deleteReport(context, fileName);
            } catch (RuntimeException e) {
                deleteReport(context, fileName);
                break;
            } catch (IOException e) {
                deleteReport(context, fileName);
                break;
            } catch (SendException e) {
            }
        }
    }

    /**
     * A failed delete is ignored, and the file is listed again on the next run.
     */
    private static void deleteReport(Context context, String fileName) {
        File reportFile = new File(CrashFileLocator.getCrashDirectory(context), fileName);
        if (reportFile.isFile() && (!reportFile.delete())) {
        }
    }
}
