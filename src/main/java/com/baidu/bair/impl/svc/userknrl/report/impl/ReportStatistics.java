/*
 * A process-wide singleton table of counters, keyed by int, with values stored as decimal strings.
 * report() logs every entry, copies the table into a ReportMerger record, zeroes the 1000..1999
 * counters and hands the record to the Dispatcher. There, matches() folds other records into it.
 * All access to the table synchronizes on the map itself.
 */
package com.baidu.bair.impl.svc.userknrl.report.impl;

import com.baidu.bair.impl.svc.qualitycache.Dispatcher;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 统计消息的发送结果
 * 
 * 
 */

public final class ReportStatistics {
    /**
     * Key ranges decide merge behaviour. Keys 1000..1999 are summed on merge and reset after each
     * report. Keys 2000..2999 are ignored on merge. Keys above 3000 are overwritten on merge.
     */
    HashMap statistics;
    private boolean initialized = false;

    private static ReportStatistics instance = new ReportStatistics();

    private ReportStatistics() {
        statistics = new HashMap();
    }

    public static ReportStatistics getInstance() {
        return instance;
    }

    /**
     * 计数器完成内部同步
     * 
     * @param key
     * @param value
     */
    public void increment(int key, int value) {
        // A missing key starts at value; otherwise the stored string is parsed, added to and
        // written back, so "4" plus 1 becomes "5".
        synchronized (statistics) {
            if (!statistics.containsKey(key)) {
                statistics.put(key, String.valueOf(value));
            } else {
                int tmp = Integer.valueOf((String) statistics.get(key));
                tmp += value;
                String strTmp = String.valueOf(tmp);
                statistics.put(key, strTmp);
            }
        }
    }

    public void set(int key, int value) {
        synchronized (statistics) {
            String tmp = (String) statistics.get(key);
            // 旧值另存到 key + 1000 处
            if (tmp != null) {
                // For example, set(1500, 7) with "3" already stored puts "3" under 2500 and "7"
                // under 1500.
                statistics.put(key + 3000 - 2000, tmp);
            }
            statistics.put(key, String.valueOf(value));
        }
    }

    private HashMap snapshot() {
        HashMap output = new HashMap();
        // This is called from report() while the same monitor is held, and Java monitors are
        // reentrant, so the call does not block.
        synchronized (statistics) {
            Iterator ite = statistics.keySet().iterator();
            while (ite.hasNext()) {
                Integer key = (Integer) ite.next();

                String value = (String) statistics.get(key);
                output.put(key, new String(value));
            }
        }

        return output;
    }

    private void resetRange() {
        synchronized (statistics) {
            Iterator ite = statistics.keySet().iterator();
            while (ite.hasNext()) {
                Integer key = (Integer) ite.next();
                // Replacing the value of an existing key does not structurally modify the map, so
                // iterating keySet while doing so raises no ConcurrentModificationException.
                if (key >= 1000 && key < 2000) {
                    statistics.put(key, "0");
                }
            }
        }
    }

    /**
     * 生成向后台发送的统计消息
     */
    public void report() {
        ReportMerger merger = new ReportMerger();

        synchronized (statistics) {
            Iterator ite = statistics.keySet().iterator();
            while (ite.hasNext()) {
                Integer key = (Integer) ite.next();
                String value = (String) statistics.get(key);
                ServiceManager.SingletonHolder
                        .getInstance()
                        .getLogService()
                        .onSet("Bair_Report_ReportStatistics",
                                "key:" + key + ",value:" + value);
            }

            // The snapshot and the reset happen under one lock, so no increment can land between
            // them and be lost.
            merger.values = snapshot();
            resetRange();
        }

        Dispatcher.Holder.get().dispatch(merger);
    }

    /**
     * 合并统计消息，累加对应值
     * 
     * 
     */
    private final class ReportMerger extends Dispatcher.Record {
        public ReportMerger() {
            super(11, 2);
        }

        @Override
        public boolean matches(Dispatcher.Record another) {
            if (another == null || another.start != 11
                    && another.start != 11) {
                return false;
            }

            Iterator ite = another.values.keySet().iterator();
            while (ite.hasNext()) {
                Integer key = (Integer) ite.next();
                String oldValue = (String) values.get(key);

                if (key >= 1000 && key < 2000) {
                    if (oldValue != null) {
                        long oldNumberValue = Long.valueOf(oldValue);
                        long newNumberValue = Long.valueOf((String) another.values
                                .get(key));
                        String value = String.valueOf(oldNumberValue
                                + newNumberValue);
                        values.put(key, value);
                    } else {
                        values.put(key, another.values.get(key));
                    }

                } else if (key >= 2000 && key < 3000) {

                } else if (key > 3000) {
                    values.put(key, another.values.get(key));
                }
            }
            return true;
        }
    }

}
