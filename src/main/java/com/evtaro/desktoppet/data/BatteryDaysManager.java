/*
 * Reads the BatteryDays table, which ResponseHandler fills from the server's power history, and
 * shapes it into a seven-day view. queryBatteryDays counts the rows first and returns null when
 * there are none. Otherwise it reads the rows dated on or before the given day, newest first, into
 * BatteryDay objects. getLastWeek calls it with today's date and lines those rows up against today
 * and the six days before, filling each gap with a BatteryDay that carries only its date.
 */
package com.evtaro.desktoppet.data;

import android.database.Cursor;

import com.evtaro.desktoppet.database.ProviderHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class BatteryDaysManager {

    private static BatteryDaysManager instance;

    static {
        instance = new BatteryDaysManager();
    }

    private BatteryDaysManager() {
    }

    public static BatteryDaysManager getInstance() {
        return instance;
    }

    /**
     * The date filter compares text, so todayString must use the same zero-padded yyyy-MM-dd form
     * as the stored dates; in that form text order equals day order. The result is null when the
     * count is zero or the count cursor is null, and an empty list when the second cursor is null.
     */
    public static List queryBatteryDays(String todayString) {
        Cursor cursor = ProviderHelper.getInstance().queryTable("BatteryDays",
                new String[] {
                    "COUNT(*)"
                }, null, null);
        int number = 0;
        if (null != cursor) {
            while (cursor.moveToNext()) {
                // COUNT(*) gives a single row, so the loop leaves number at that row's value.
                number = cursor.getInt(0);
            }
            cursor.close();

        }
        List batteryDays = null;
        if (number > 0) {
            String id = "";
            // Rows are sorted newest first, so the 7 newest start at offset 0.
            int start = 0;
            if (start >= 0) {
                // With start at 0 this builds "0,7": offset 0, seven rows.
                id = "" + start + "," + 7;
            } else {
                id = "0,7";
            }
            String whereString = "date<='" + todayString + "'";
            String sortBy = "date DESC ";
            cursor = ProviderHelper.getInstance().queryWithLimit("BatteryDays",
                    id, whereString, sortBy);
            batteryDays = new ArrayList();
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    BatteryDay day = new BatteryDay();
                    day.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    day.date = cursor.getString(cursor.getColumnIndex("date"));
                    day.total = cursor.getInt(cursor.getColumnIndex("total"));
                    day.over = cursor.getInt(cursor.getColumnIndex("over"));
                    day.normal = cursor.getInt(cursor.getColumnIndex("normal"));
                    day.full = cursor.getInt(cursor.getColumnIndex("full"));
                    day.status = cursor.getInt(cursor.getColumnIndex("status"));
                    new StringBuilder("BatteryDays id: date total over normal full status:").append(
                            day.id).append(",").append(day.date).append(",").append(day.total)
                            .append(",").append(day.over).append(",").append(day.normal)
                            .append(",").append(day.full).append(",").append(day.status);
                    batteryDays.add(day);
                }
            }
            if (null != cursor) {
                cursor.close();
            }
        }
        return batteryDays;
    }

    public static List getLastWeek() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long nowDate = new Date().getTime();
        String todayString = format.format(nowDate);
        List<BatteryDay> batteryDays =
                BatteryDaysManager.queryBatteryDays(todayString);
        List<BatteryDay> newBatteryDays = new ArrayList<BatteryDay>(7);
        BatteryDay tmpBatteryDay = null;
        int index = 0;
        Calendar calendar = Calendar.getInstance();
        // Always seven entries: index 0 is today and index 6 is six days back.
        for (int i = 0; i < 7; i++) {
            // the calendar is shared across iterations, so step back one day at a time
            index = (i == 0) ? 0 : -1;
            calendar.add(java.util.Calendar.DAY_OF_MONTH, index);
            Date tmpDate = calendar.getTime();
            String tmpStr = format.format(tmpDate);
            BatteryDay tmpDay = new BatteryDay();
            tmpDay.date = tmpStr;
            tmpBatteryDay = tmpDay;
            if (null != batteryDays) {
                for (BatteryDay item : batteryDays) {
                    // Matching is exact text equality on the date; if two rows share a date, the
                    // one earlier in the list is used.
                    if (item.date.compareTo(tmpStr) == 0) {
                        tmpBatteryDay = item;
                        break;
                    }
                }
            }
            newBatteryDays.add(tmpBatteryDay);
        }
        return newBatteryDays;
    }
}
