/*
 * Process-wide event counters, keyed by fixed integer codes and held as decimal strings. addCount
 * adds to a code. resetAndReport copies all counters into a MergeTask record, sets them back to
 * "0" and hands the record to the Dispatcher, where MergeTask.matches can add another record's
 * counts into it. In the shown code, 1000 counts sent requests, 1001 failed sends or refused
 * queries, 2000 loops ended by the listener, 4000 failed replies and 5000 JSON errors.
 */
package com.baidu.bair.impl.svc.services.cloudcontrol;

import com.baidu.bair.impl.svc.qualitycache.Dispatcher;

import java.util.HashMap;
import java.util.Iterator;

public class StatCounter {
    private static volatile StatCounter instance;
    
    /**
     * Double-checked lazy creation. The volatile field makes the fully constructed counters
     * visible to other threads.
     */
    public static StatCounter getInstance(){
        if(instance == null){
            synchronized(StatCounter.class){
                if(instance == null){
                    instance = new StatCounter();
                }
            }
        }
        return instance;
    }
    
    private HashMap counters = new HashMap();
    private Object lock = new Object();
    
    private StatCounter(){
        counters.put(1000, "0");
        counters.put(1001, "0");
        counters.put(2000, "0");
        counters.put(2001, "0");
        counters.put(3000, "0");
        counters.put(3001, "0");
        counters.put(3002, "0");
        counters.put(4000, "0");
        counters.put(5000, "0");
    }
    
    /**
     * Only the codes put in the constructor can be used: any other index reads null, and
     * Integer.valueOf throws NumberFormatException. For example, "3" plus 2 stores "5".
     */
    public final void addCount(int index, int delta) {
        synchronized(counters){
            String value = String.valueOf(Integer.valueOf((String) counters.get(index)) + delta);
            counters.put(index, value);
        }
    }
    
    private final class MergeTask extends Dispatcher.Record {
        public MergeTask() {
            super(12, 2);
        }

        // Adds the counters of another statistics record into this one
        @Override
        public final boolean matches(Dispatcher.Record other) {
            // Records whose start is not 12 are refused. Otherwise, only keys this record already
            // holds are summed: {1000:"2"} merged with {1000:"3", 9:"1"} gives {1000:"5"}.
            if(other == null || other.start != 12){
                return false;
            }else{
                Iterator iter = other.values.keySet().iterator();
                while(iter.hasNext()){
                    Integer key = (Integer) iter.next();
                    String selfValue = (String) values.get(key);
                    if(selfValue != null){
                        String otherValue = (String) other.values.get(key);
                        
                        long selfLong = Long.valueOf(selfValue);
                        long otherLong = Long.valueOf(otherValue);
                        String sumValue = String.valueOf(selfLong + otherLong);
                        values.put(key, sumValue);

                    }
                }
                return true;
            }
        }
    }
    
    private HashMap snapshotCounters(){
        HashMap counters = new HashMap();
        synchronized(this.counters){
            Iterator iter = this.counters.keySet().iterator();
            while(iter.hasNext()){
                Integer key = (Integer) iter.next();
                String value = (String) this.counters.get(key);
                counters.put(key, new String(value));
            }
        }
        return counters;
    }
    
    /**
     * Keys are zeroed rather than removed, so addCount still finds every code after a report.
     */
    public final void resetAndReport() {
        MergeTask task = new MergeTask();
        task.values = snapshotCounters();
        synchronized(counters){
            Iterator iter = counters.keySet().iterator();
            while(iter.hasNext()){
                Integer key = (Integer) iter.next();
                counters.put(key, "0");
            }
        }
        Dispatcher.Holder.get().dispatch(task);
    }
}
