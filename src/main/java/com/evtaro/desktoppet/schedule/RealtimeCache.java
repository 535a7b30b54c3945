/*
 * Holds the latest battery, memory and storage readings in one shared singleton. onNotify fills it
 * in as task results arrive, and callers read it back through the public fields and the percent
 * getters. Which fields change depends on the task id. While a scale or total is still zero, each
 * getter returns a fixed fallback instead of dividing by zero.
 */
package com.evtaro.desktoppet.schedule;

import android.content.ContentValues;

import com.evtaro.desktoppet.util.Utils;

import java.util.ArrayList;

/**
 * Realtime cache including battery status, ram, storage info.
 */
public final class RealtimeCache implements NotifyListener {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static RealtimeCache instance = new RealtimeCache();
    // battery status
    public int status;
    private int health;
    private int scale;
    private int level;
    public String technology;
    public int voltage;
    public float temperature;
    public Boolean charging = false;

    // memory status
    public long memTotal, memAvail;

    // storage status
    public long storageTotal, storageAvail,extraTotal;
    private long extraAvail;


    private RealtimeCache() {

    }

    public static RealtimeCache getInstance() {
        return instance;
    }

    public final int getBatteryPercent() {
        // A scale of zero means no battery result has arrived, so this returns 50. Otherwise
        // integer math truncates: level 45 with scale 50 gives 4500 / 50 = 90.
        if (0 == this.scale) return 50;
        return this.level * 100 / this.scale;
    }

    public final int getMemAvailPercent() {
        // Multiplies before dividing in long arithmetic so that small ratios are not lost: avail 3
        // with total 8 gives 300 / 8 = 37, truncated.
        if (0 == this.memTotal) return 15;
        return Long.valueOf(100 * this.memAvail / this.memTotal).intValue();
    }

    public final int getStorageAvailPercent() {
        if (0 == this.storageTotal) return 15;
        return Long.valueOf(100 * this.storageAvail / this.storageTotal).intValue();
    }

    @Override
    public final void onNotify(int taskId, ArrayList contentValueArrayList) {
        if (null == contentValueArrayList || contentValueArrayList.size() <= 0) {
            new StringBuilder("RealtimeCache::onNotify: taskID=").append(taskId).append(", contentValueArrayList is null");
            return;
        }

        // Only the first entry is read here; the storage branch alone may also read a second one.
        ContentValues contentValues = (ContentValues) contentValueArrayList.get(0);

        // Ids 1 and 9 both carry battery data. Any id other than 1, 9, 2 or 3 changes nothing.
        if (1 == taskId || 9 == taskId) {
            // battery
            this.status = Utils.getIntOrDefault(contentValues, "status", 1);
            this.health = Utils.getIntOrDefault(contentValues, "health", 2);
            this.scale = Utils.getIntOrDefault(contentValues, "scale", 100);
            this.level = Utils.getIntOrDefault(contentValues, "level", 100);
            this.technology = contentValues.getAsString("technology");
            this.voltage = Utils.getIntOrDefault(contentValues, "voltage", 3000);
            this.temperature=Utils.getFloatOrDefault(contentValues, "temperature");

        } else if (2 == taskId) {
            // memory
            this.memTotal = contentValues.getAsLong("total");
            this.memAvail = contentValues.getAsLong("avail");

        } else if (3 == taskId) {
            // storage
            this.storageAvail = contentValues.getAsLong("avail");
            this.storageTotal = contentValues.getAsLong("total");

            // A second storage entry, when present, fills the extra avail and total fields and
            // leaves the primary storage fields as set above.
            if (contentValueArrayList.size()>1){

                contentValues=(ContentValues) contentValueArrayList.get(1);
                this.extraAvail=contentValues.getAsLong("avail");
                this.extraTotal=contentValues.getAsLong("total");
            }
        }
    }

}
