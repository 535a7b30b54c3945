package com.baidu.bair.impl.svc.rpccontroller;

import com.baidu.bair.impl.svc.qualitycache.StatAggregator;
import com.baidu.bair.impl.svc.qualitycache.SumMerger;

public class StatReporter {

    private static volatile StatReporter instance = null;

    public static StatReporter getInstance() {
        if (instance == null) {
            synchronized (StatReporter.class) {
                if (instance == null) {
                    instance = new StatReporter();
                }
            }
        }
        return instance;
    }

    /**
     * The 8 passed here matches the highest bucket index returned by bucketOf.
     */
    StatAggregator counter = new StatAggregator(8, new SumMerger());

    // maps the elapsed time between the two timestamps to a counter index, -1 if the end is before the begin
    public static int bucketOf(long beginTime, long endTime) {
        if (endTime < beginTime)
            return -1;
        long value = endTime - beginTime;
        // Example: 150 ms falls in bucket 5, and 2000 ms or more in bucket 8.
        return value < 10 ? 3 : value < 100 ? 4 : value < 200 ? 5 : value < 500 ? 6
                : value < 2000 ? 7 : 8;
    }

}
