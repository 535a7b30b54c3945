/*
 * Turns finished storage responses into counters on one shared StatAggregator, built with 7 and a
 * SumMerger. reportResult works out a latency bucket from the response's start and end times and
 * hands it to reportBucket, which bumps one counter for each trait the config has. For config
 * types 1 and 2 it also adds the raw elapsed time and the total, then flushes. Exceptions inside
 * that work are swallowed, and a flush runs afterwards in every case.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.impl.svc.qualitycache.StatAggregator;
import com.baidu.bair.impl.svc.qualitycache.SumMerger;

public class StatsReporter {

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * object.
     */
    private static volatile StatsReporter instance;

    /**
     * Package-visible and shared by every caller of the singleton, so all reports land in the same
     * aggregator.
     */
    StatAggregator statsCollector;

    private StatsReporter() {
        statsCollector = new StatAggregator(7, new SumMerger());
    }

    public static StatsReporter getInstance() {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Anything thrown while reading the response or config is caught below, so a bad entry only
     * loses its own statistics.
     */
    public final void reportResult(StorageConfig config, StorageEntry response) {
        try {
            long consumeTime = response.endTime - response.startTime;
            int bucket;
            // A negative elapsed time skips the division and is recorded as bucket -1.
            if (consumeTime < 0) {
                bucket = -1;
            } else {
                // After dividing by 1000 the buckets go up by powers of ten. For example, an
                // elapsed value of 25000 becomes 25, which is not under 10 but is under 100, so it
                // is bucket 3. A value of 999 becomes 0 and goes to bucket 1. A value of 1000000
                // or more lands in bucket 5.
                consumeTime /= 1000;
                if (consumeTime < 1) {
                    bucket = 1;
                } else if (consumeTime < 10) {
                    bucket = 2;
                } else if (consumeTime < 100) {
                    bucket = 3;
                } else if (consumeTime < 1000) {
                    bucket = 4;
                } else {
                    bucket = 5;
                }
            }

            reportBucket(config, bucket);

            // Only types 1 and 2 get a key. Any other type leaves key at 0 and skips the raw-value
            // adds.
            int key = 0;
            switch (config.type) {
                case 1:
                    key = 1000;
                    break;
                case 2:
                    key = 1100;
                    break;
                default:
                    break;
            }

            if (key != 0) {
                // Both adds use 100 as the second argument. Sub-id 13 gets the elapsed time
                // without the division; sub-id 12 gets response.total.
                statsCollector.add(key, 100, 13, response.endTime - response.startTime);
                statsCollector.add(key, 100, 12, response.total);
                statsCollector.flush();
            }
        } catch (Exception e) {
            //do nothing
        }
        // Runs even when the try body failed partway.
        statsCollector.flush();
    }

    /**
     * Each matching trait increments its own counter with the same bucket, so one report can bump
     * up to four counters. Type 1 uses 200, 400, 600 and 800; type 2 uses 300, 500, 700 and 900.
     * The flag bit with value 2, the foreground setting and a positive delay or expire time are
     * checked independently. Any other type records nothing.
     */
    public final void reportBucket(StorageConfig config, int bucket) {
        switch (config.type) {
            case 1:
                statsCollector.increment(200, 100, bucket);
                if ((config.flags & 2) != 0) {
                    statsCollector.increment(400, 100, bucket);
                }
                if (config.foreground) {
                    statsCollector.increment(600, 100, bucket);
                }

                if (config.delayTime > 0 || config.expireTime > 0) {
                    statsCollector.increment(800, 100, bucket);
                }
                break;
            case 2:
                statsCollector.increment(300, 100, bucket);
                if ((config.flags & 2) != 0) {
                    statsCollector.increment(500, 100, bucket);
                }
                if (config.foreground) {
                    statsCollector.increment(700, 100, bucket);
                }
                if (config.delayTime > 0 || config.expireTime > 0) {
                    statsCollector.increment(900, 100, bucket);
                }
            default:
                break;
        }
    }
}
