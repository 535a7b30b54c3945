/*
 * Keeps per-code event counters for the module updater in one shared instance. increment creates
 * or bumps a counter under lock. collectAndReset copies every count into a map with Integer keys
 * and String values and zeroes each counter. The RpcListener wraps that snapshot in a StatMerger
 * for the Dispatcher.
 */
package com.baidu.bair.impl.svc.moduleupdate;

import com.baidu.bair.impl.svc.qualitycache.Dispatcher.Record;

import java.util.HashMap;
import java.util.Set;

public final class StatCounter {
    private Object lock = new Object();
    private HashMap counters = new HashMap();
    
    final class StatMerger extends Record {
        
        public StatMerger() {
            super(10, 2);
        }

        // adds the counters of another record of the same kind to this one
        @Override
        public final boolean matches(Record record) {
            // Only another record whose start is 10 is merged. Counts are summed for keys found in
            // both records, and keys found only in the other record are dropped. Example: "3" and
            // "5" give "8".
            if(record != null && record.start == 10) {
                for(Integer key : (Set<Integer>)record.values.keySet()) {
                    String value = (String) values.get(key);
                    if (value != null) {
                        long num = Long.valueOf(value);
                        num += Long.valueOf((String) record.values.get(key));
                        values.put(key, String.valueOf(num));
                    }
                }
                return true;
            }
            return false;
        }       
    }
    
    private final class Counter {
        /**
         * Starts at 1, because a Counter is created by the first increment of its key.
         */
        public long count = 1;
    }
    
    public final HashMap collectAndReset() {
        synchronized (lock) {
            HashMap result = new HashMap();
            for(String key : (Set<String>)counters.keySet()) {
                Counter counter = (Counter) counters.get(key);
                // Keys must be decimal digits, or Integer.valueOf throws.
                result.put(Integer.valueOf(key), String.valueOf(counter.count));
                // Zeroed counters stay in the map, so later snapshots still list them with "0".
                counter.count = 0;
            }
            return result;
        }
    }
    
    public static void increment(String key) {
        StatCounter instance = InstanceHolder.INSTANCE;
        synchronized (instance.lock) {
            Counter counter = (Counter) instance.counters.get(key);
            if(counter != null) {
                counter.count ++;
            } else {
                instance.counters.put(key, instance.new Counter());
            }          
        }
    }
    
    static final class InstanceHolder {
        static final StatCounter INSTANCE = new StatCounter();
    }
}
