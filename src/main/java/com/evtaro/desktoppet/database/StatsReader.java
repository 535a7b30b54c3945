/*
 * Static helpers that copy DataProvider cursor rows into plain Java values. readRecentPower opens
 * its own query on table 1 ("BatteryTask") for the last 24 hours, builds PowerSample objects and
 * closes the cursor. The other readers take a caller's cursor, copy the named columns of each
 * remaining row into a ContentValues, and leave the cursor open. A null cursor yields an empty
 * list.
 */
package com.evtaro.desktoppet.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class StatsReader {

    /**
     * One battery reading: date as yyyy-MM-dd, hour 0-23, minute 0-59, and percent derived from
     * level and scale.
     */
    public static final class PowerSample {
        public String date;
        public int hour;
        public int minute;
        public int percent;
    }

    public static ArrayList readRecentPower() {
        ArrayList arrayList = new ArrayList();
        // 86400000 ms is 24 hours; the cutoff is passed as a string selection argument, so only
        // rows with a later SampleTime come back.
        Cursor queryTableById = ProviderHelper.getInstance().queryTableById(1, null, "SampleTime>?", new String[]{"" + (System.currentTimeMillis() - 86400000)});
        if (queryTableById != null) {
            // The formatters use the default time zone, so hour and minute are local time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH");
            SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("mm");
            while (queryTableById.moveToNext()) {
                long sampleTime = queryTableById.getLong(queryTableById.getColumnIndex("SampleTime"));
                Date date = new Date(sampleTime);
                PowerSample powerSample = new PowerSample();
                powerSample.date = simpleDateFormat.format(date);
                String hourText = simpleDateFormat2.format(date);
                String minuteText = simpleDateFormat3.format(date);
                // If parsing fails, hour and minute stay 0 and the sample is still added.
                try {
                    powerSample.hour = Integer.valueOf(hourText).intValue();
                    powerSample.minute = Integer.valueOf(minuteText).intValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    new StringBuilder("queryRecentPower: sampleDate:").append(sampleTime).append(", ").append(e.getMessage());
                }
                int level = queryTableById.getInt(queryTableById.getColumnIndex("level"));
                int scale = queryTableById.getInt(queryTableById.getColumnIndex("scale"));
                // A scale of 0 is read as 100 to avoid dividing by zero: level 45 with scale 0
                // gives 45; level 2 with scale 3 gives 66 because integer division truncates.
                if (scale == 0) {
                    scale = 100;
                }
                powerSample.percent = (level * 100) / scale;
                arrayList.add(powerSample);
            }
            // Closed here because this method opened the cursor.
            queryTableById.close();
        }
        return arrayList;
    }

    public static ArrayList readBatteryValues(Cursor cursor) {
        ArrayList arrayList = new ArrayList();
        // Reads from the cursor's current position onward and leaves the cursor open for the
        // caller to close.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("status", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("status"))));
                contentValues.put("health", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("health"))));
                contentValues.put("level", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("level"))));
                contentValues.put("scale", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("scale"))));
                arrayList.add(contentValues);
            }
        }
        return arrayList;
    }

    public static ArrayList readMemoryValues(Cursor cursor) {
        ArrayList arrayList = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("avail", Long.valueOf(cursor.getLong(cursor.getColumnIndex("avail"))));
                contentValues.put("total", Long.valueOf(cursor.getLong(cursor.getColumnIndex("total"))));
                arrayList.add(contentValues);
            }
        }
        return arrayList;
    }

    public static ArrayList readSdCardValues(Cursor cursor) {
        ArrayList arrayList = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("total", Long.valueOf(cursor.getLong(cursor.getColumnIndex("total"))));
                contentValues.put("avail", Long.valueOf(cursor.getLong(cursor.getColumnIndex("avail"))));
                contentValues.put("sdindex", Long.valueOf(cursor.getLong(cursor.getColumnIndex("sdindex"))));
                // Each row is inserted at index 0, so rows A, B, C come out as [C, B, A].
                arrayList.add(0, contentValues);
            }
        }
        return arrayList;
    }

    public static ArrayList readAppValues(Cursor cursor) {
        ArrayList arrayList = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                // The package name is kept as a string; code, data and cache are read as longs.
                contentValues.put("package", cursor.getString(cursor.getColumnIndex("package")));
                contentValues.put("code", Long.valueOf(cursor.getLong(cursor.getColumnIndex("code"))));
                contentValues.put("data", Long.valueOf(cursor.getLong(cursor.getColumnIndex("data"))));
                contentValues.put("cache", Long.valueOf(cursor.getLong(cursor.getColumnIndex("cache"))));
                arrayList.add(contentValues);
            }
        }
        return arrayList;
    }
}
