/*
 * Counts named events in one process-wide instance and sends the counts to the Dispatcher as a
 * Record. countEvent increments a count under lock. reportCounts takes a snapshot that also resets
 * every counter to zero, so each report carries only the events since the previous one. Counter
 * objects stay in the map after they are reset.
 */
package com.baidu.bair.impl.svc.version.update;

import com.baidu.bair.impl.svc.qualitycache.Dispatcher;
import com.baidu.bair.impl.svc.qualitycache.Dispatcher.Record;

import java.util.HashMap;
import java.util.Iterator;

public final class StatCounter {

    private HashMap counters;
    private Object lock;

    private static final class InstanceHolder {

        private static final StatCounter instance = new StatCounter();

    }

    public StatCounter() {
        lock = new Object();
        counters = new HashMap();
    }

    private final class Counter {
        public long count;

        /**
         * Starts at 1 because a Counter is created by the first countEvent call for its id.
         */
        public Counter() {
            count = 1;
        }
    }

    private HashMap takeSnapshot() {
        synchronized (lock) {
            HashMap result = new HashMap();
            Counter counter;
            // The loop's update step runs after each put and zeroes the counter just copied. Keys
            // must be numeric strings, since Integer.valueOf throws otherwise; for example,
            // counter "1100" at 3 yields the entry 1100 -> "3".
            for (Iterator i = counters.keySet().iterator(); i.hasNext(); counter.count = 0L) {
                String key = (String) i.next();
                counter = (Counter) counters.get(key);
                result.put(Integer.valueOf(key), String.valueOf(counter.count));
            }

            return result;
        }
    }

    public static void reportCounts() {
        StatCounter counter = InstanceHolder.instance;
        Record record = counter.new ReportTask();
        record.values = counter.takeSnapshot();
        Dispatcher.Holder.get().dispatch(record);
    }

    public static void countEvent(String eventId) {
        StatCounter counter = InstanceHolder.instance;
        synchronized (counter.lock) {
            Counter count = (Counter) counter.counters.get(eventId);
            if (count != null) {
                count.count = count.count + 1L;
            } else {
                counter.counters.put(eventId, counter.new Counter());
            }
        }

    }

    private final class ReportTask extends Record {
        public ReportTask() {
            super(9, 2);
        }

        @Override
        public final boolean matches(Record other) {
            boolean result = false;
            // Adds another record with start 9 into this one, but only for keys this record
            // already has; keys found only in the other record are dropped. Example: this 1100 ->
            // "2" and other 1100 -> "5" give "7".
            if (other != null && other.start == 9) {
                Integer key;
                for (Iterator iterator = other.values.keySet().iterator(); iterator
                        .hasNext();) {
                    key = (Integer) iterator.next();
                    String oldValue = (String) values.get(key);
                    if (oldValue == null) {
                        continue;
                    }
                    values.put(
                            key,
                            String.valueOf(Long.valueOf(oldValue).longValue()
                                    + Long.valueOf(
                                            (String) other.values.get(key)).longValue()));
                }

                result = true;
            }
            return result;
        }

    }

}
