/*
 * Log appender that adds formatted lines to one file per instance, at <files
 * directory>/log/<pid>_<timestamp>.log. The path is worked out once when the object is made. An
 * empty path turns logging off for that instance.
 */
package com.baidu.bair.impl.svc.userknrl.logs.logging;

import android.os.Process;

import com.baidu.bair.ext.util.common.file.FileMover;
import com.baidu.bair.ext.svc.BairServiceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

final class FileLogger implements LogAppender {
    private String logPath = "";
    {
        // Runs at construction, so each FileLogger instance gets its own file named with the pid
        // and the creation time.
        logPath = createLogPath();
    }

    @Override
    public final void log(int level, String tag, String msg) {
        // Each line has the form "<time> <level letter>/<tag>: <msg>" and ends with a newline.
        String outputStr = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss").format(new Date()) + " ";
        String levelStr;
        switch (level) {
            case 2:
                levelStr = "E/";
                break;
            case 3:
                levelStr = "D/";
                break;
            case 4:
                levelStr = "I/";
                break;
            case 5:
                levelStr = "W/";
                break;
            case 6:
                levelStr = "E/";
                break;
            default:
                levelStr = "N/";
                break;
        }
        outputStr += levelStr;
        outputStr += tag;
        outputStr += ": ";
        outputStr += msg;
        outputStr += "\n";

        try {
            if (!(logPath == null || logPath.equals(""))) {
                // Opens the file in append mode and closes it on every call, so nothing is held
                // open between messages.
                FileOutputStream fs = new FileOutputStream(logPath, true);
                fs.write(outputStr.getBytes());
                fs.close();
            }
        } catch (Exception e) {
            // After any failure the path is cleared, so all later calls on this instance write
            // nothing.
            logPath = "";
            e.printStackTrace();
        }
    }

    private static String createLogPath() {
        BairServiceHelper.InstanceHolder.getInstance();
        final File baseDir = FileMover.getDirectory(BairServiceHelper.getContext());
        // With no base directory the empty path turns file logging off.
        if (baseDir == null) {
            return "";
        }
        String directory = baseDir.getAbsolutePath(),
                           UUID = directory + File.separator,
                           logDirStr = UUID + "log",
                           logDirStrAppend = logDirStr + File.separator;
        try {
            File logDir = new File(logDirStrAppend);
            // mkdirs also makes missing parent folders. If the folder can't be made, "" is
            // returned.
            if (logDir.exists() || logDir.mkdirs()) {
                String filePrefix = logDirStrAppend + Process.myPid();
                filePrefix += "_";
                filePrefix += new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss").format(new Date());
                filePrefix += ".log";
                return filePrefix;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

}
