package com.baidu.bair.impl.crash;

import android.content.Context;

import com.baidu.bair.impl.crash.data.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads report files back from the crash directory.
 */
public final class ReportStorage {
    public final Context context;

    public ReportStorage(Context context) {
        this.context = context;
    }

    /**
     * Loads the named report; a file that can't be read or isn't a report throws IOException.
     */
    public CrashReport loadReport(String fileName) throws IOException {
        File file = new File(CrashFileLocator.getCrashDirectory(context), fileName);
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        CrashReport report = new CrashReport();
        try {
            report.content = new JSONObject(text.toString());
        } catch (JSONException e) {
            throw new IOException("not a crash report: " + fileName, e);
        }
        return report;
    }
}
