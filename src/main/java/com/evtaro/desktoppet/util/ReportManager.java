/*
 * Sends statistics reports, each on a new thread, through ReportDataTask and ReportLevelTask to
 * the shared StatsReporter. Two persistent counters are created on first use with the caller's
 * context. The synchronized report methods drain them and send the count as one indexed value when
 * it is positive. makeData converts a flat tag/value argument list into a JsonRecord, and level
 * sets how many pairs it stores. The single instance is created lazily under double-checked
 * locking.
 */
package com.evtaro.desktoppet.util;

import android.content.Context;

import com.evtaro.desktoppet.business.counter.PersistentCounter;
import com.baidu.bair.ext.svc.record.JsonRecord;

import java.security.InvalidParameterException;

public final class ReportManager {
    /**
     * volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile ReportManager instance;
    public PersistentCounter              clickFloatWindow   = null;
    public PersistentCounter              mainPageBayWindow  = null;

    public final void reportLevel(int level) {
        try {
            // Only a failure to start the thread is caught here; errors during reporting happen on
            // the new thread.
            new Thread(new ReportLevelTask(this, level)).start();
        } catch (InvalidParameterException ipe) {
            ipe.printStackTrace();
            new StringBuilder("doReportLevel: report error: ").append(ipe.getMessage());
        }
    }

    /**
     * synchronized so concurrent callers cannot create two counters or interleave their takeCount
     * calls.
     */
    public final synchronized void reportClickFloatWindow(Context context) {
        int count;
        if (this.clickFloatWindow == null)
            this.clickFloatWindow = new PersistentCounter(context, "click_float_window");
        count = this.clickFloatWindow.takeCount();
        // Only a positive count is sent; a count of 5 becomes report(2001, 1, "2", "5"), which
        // makeData stores as putIndexed(2, "5").
        if (count > 0) {
            this.report(2001, 1, "2", Integer.toString(count));
        }
    }

    public final synchronized void reportMainPageBayWindow(Context context) {
        if (this.mainPageBayWindow == null)
            this.mainPageBayWindow = new PersistentCounter(context, "main_page_bay_window");
        int count = this.mainPageBayWindow.takeCount();
        if (count > 0) {
            this.report(1001, 1, "1", Integer.toString(count));
        }
    }

    public final void report(int type, int level, String... params) {
        new Thread(new ReportDataTask(this, type, level, params)).start();
    }

    /**
     * A level of 0 or less gives null. index starts at level * 2 and counts down once per param:
     * an even value reads a tag, and an odd value reads its value and stores the pair, so only the
     * first level pairs are stored. For level 1 and params "2", "5", "x": index 2 sets tag "2",
     * index 1 stores putIndexed(2, "5"), and index 0 only overwrites tag with "x".
     */
    static JsonRecord makeData(int type, int level, String... params) {
        if (level > 0) {
            try {
                JsonRecord result = new JsonRecord(type);
                String tag = null;
                String value = null;
                int index = level * 2;
                for (String param : params) {
                    int r = index % 2;
                    if (r == 0)
                        tag = param;
                    else if (r == 1)
                        value = param;
                    // Once index reaches zero, later params are read but never stored; below zero,
                    // index % 2 is 0 or -1, so at most the tag changes.
                    if (index <= 0) {
                        index--;
                        continue;
                    }
                    if (r <= 0) {
                        index--;
                        continue;
                    }

                    // The literal tag "tag" is stored by name; any other tag must parse as an
                    // integer index, and a non-numeric one makes the whole result null.
                    if (tag != null && tag.equals("tag"))
                        result.put(tag, value);
                    else {
                        int key;
                        try {
                            key = Integer.parseInt(tag);
                        } catch (NumberFormatException nfe) {
                            return null;
                        }
                        result.putIndexed(key, value);
                    }
                    index--;
                }
                return result;
            } catch (InvalidParameterException ipe) {
                ipe.printStackTrace();
                new StringBuilder("makeData: exception: ").append(ipe.getMessage());
            }
        }
        return null;
    }

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            // Locks on StatsInitializer.class, the same monitor that StatsInitializer.getInstance
            // uses.
            synchronized (StatsInitializer.class) {
                if (instance == null)
                    instance = new ReportManager();
            }
        }
        return instance;
    }
}
