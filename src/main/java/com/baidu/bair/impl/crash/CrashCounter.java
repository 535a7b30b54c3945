/*
 * Counts how often each crash key has occurred during the current calendar day, and keeps those
 * counts across process restarts in a file in the app's files directory. The single instance loads
 * the file when it is created. Each recordCrash call adds the current time to the key's list,
 * drops timestamps not from today, rewrites the whole file and returns the key's count. Each file
 * line has the form key=millis|millis, matching the in-memory map.
 */
package com.baidu.bair.impl.crash;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class CrashCounter {

    /**
     * getInstance keeps the context it is first given; contexts passed in later calls are ignored.
     */
    private static CrashCounter instance = null;
    private Context context;
    /**
     * Maps each crash key to an ArrayList of epoch-millisecond timestamps; after any prune, every
     * list is non-empty and holds only today's times.
     */
    private TreeMap crashTimes;

    public static synchronized CrashCounter getInstance(Context ctx) {
        if (instance == null) {
            instance = new CrashCounter(ctx);
        }
        return instance;
    }

    private CrashCounter(Context ctx) {
        this.context = ctx;
        // Read failures are swallowed, which leaves the counter empty. load creates the map before
        // it opens the file, so crashTimes is never null after this.
        try {
            load();
        } catch (IOException e) {
        }
    }

    /**
     * Example: a key with two timestamps from earlier today and one from yesterday gets a third
     * one for today, the prune drops yesterday's, and the call returns 3.
     */
    public final int recordCrash(String key) {
        GregorianCalendar now = new GregorianCalendar();
        if (!crashTimes.containsKey(key)) {
            ArrayList<Long> list = new ArrayList<Long>();
            list.add(now.getTimeInMillis());
            crashTimes.put(key, list);
        } else {
            ArrayList<Long> list = (ArrayList<Long>) crashTimes.get(key);
            list.add(now.getTimeInMillis());
            crashTimes.put(key, list);
        }

        // Passing the same calendar makes the new timestamp match "today", so it survives the
        // prune and the get below never returns null.
        pruneToToday(now);

        try {
            // Save errors are ignored; the count that is returned still comes from memory.
            save();
        } catch (IOException e) {
        }
        return ((ArrayList<Long>) crashTimes.get(key)).size();
    }

    private void save() throws IOException {
        File file = new File(context.getFilesDir(), "baircrashcounter");
        if (file.exists() && !file.delete()) {
        }
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        try {
            StringBuilder sb = new StringBuilder(200);
            for (Map.Entry<String, ArrayList<Long>> e : (Set<Map.Entry>) crashTimes.entrySet()) {
                sb.append(e.getKey()).append('=');
                for (long val : e.getValue()) {
                    sb.append(val).append('|');
                }
                // Strips the trailing separator, so "k=10|20|" becomes "k=10|20".
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);    // remove the last |
                }
                out.println(sb.toString());
                sb.setLength(0);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    private void load() throws IOException {
        crashTimes = new TreeMap();
        File file = new File(context.getFilesDir(), "baircrashcounter");
        if (file.exists()) {
            LineNumberReader in = new LineNumberReader(new FileReader(file));
            try {
                String line = in.readLine();
                while (line != null) {
                    // A line with no '=' or more than one stops the reading, and the lines after
                    // it are not loaded.
                    String[] keyval = line.split("=");
                    if (keyval.length != 2) {
                        break;
                    }
                    String key = keyval[0];
                    String v = keyval[1];
                    String[] vals = v.split("\\|");
                    if ((vals.length <= 0) || (vals.length >= v.length())) {
                        break;
                    }
                    ArrayList<Long> list = new ArrayList<Long>();
                    for (String dv : vals) {
                        try {
                            // Numbers that fail to parse are skipped, and a key left with no valid
                            // numbers is not added.
                            list.add(Long.parseLong(dv));
                        } catch (NumberFormatException e) {
                        }
                    }
                    if (!list.isEmpty()) {
                        crashTimes.put(key, list);
                    }

                    line = in.readLine();
                }

                // Entries from earlier days that are still in the file are dropped at load time.
                pruneToToday(null);
            } finally {
                in.close();
            }
        }
    }

    /**
     * Keeps only entries that have dates (perhaps in different times) during today.
     */
    private void pruneToToday(GregorianCalendar now) {
        TreeMap newTimes = new TreeMap();

        // Days are compared by year, month and day-of-month in the calendar's default time zone. A
        // crash at 23:59 and one at 00:01 the next day are therefore counted on separate days.
        GregorianCalendar today = (now != null) ? now : new GregorianCalendar();

        for (Map.Entry<String, ArrayList<Long>> e : (Set<Map.Entry>) crashTimes.entrySet()) {
            ArrayList<Long> dates = e.getValue();
            ArrayList<Long> newDates = new ArrayList<Long>();

            for (long d : dates) {
                GregorianCalendar c = new GregorianCalendar();
                c.setTimeInMillis(d);
                if ((c.get(GregorianCalendar.YEAR) == today.get(GregorianCalendar.YEAR))
                        && (c.get(GregorianCalendar.MONTH) == today.get(GregorianCalendar.MONTH))
                        && (c.get(GregorianCalendar.DAY_OF_MONTH) == today.get(GregorianCalendar.DAY_OF_MONTH))) {
                    newDates.add(d);
                }
            }

            if (!newDates.isEmpty()) {
                newTimes.put(e.getKey(), newDates);
            }
        }

        // A fresh map replaces the old one, so keys with no timestamps from today disappear
        // entirely.
        crashTimes = newTimes;
    }
}
