package com.baidu.bair.impl.svc.bpc.timing;

import com.baidu.bair.impl.svc.qualitycache.StatAggregator;
import com.baidu.bair.impl.svc.qualitycache.SumMerger;

/**
 * Counters of the request bus: the client side (connect: queued, sent, answered) and the kernel
 * side (request: received, dispatched, served and how long serving took). A count is recorded
 * under a stage (100, 200, ...) and an event within it; each stage adds its events to its own
 * numbers, so stage 200 event 3 is counted as 203.
 */
public final class TimingStats {

    private static volatile TimingStats instance = null;

    public static TimingStats getInstance() {
        if (instance == null) {
            synchronized (TimingStats.class) {
                if (instance == null) {
                    instance = new TimingStats();
                }
            }
        }
        return instance;
    }

    /** Client side counters, record type 5. */
    public final Stats connectStats = new Stats(5);

    /** Kernel side counters, record type 6. */
    public final Stats requestStats = new Stats(6);

    private TimingStats() {
    }

    public void recordConnect(int stage, int event) {
        connectStats.counter.increment(0, stage, event);
    }

    public void recordRequest(int stage, int event) {
        requestStats.counter.increment(0, stage, event);
    }

    /**
     * One group of counters; update and checkpoint hand the counts on as a quality record and
     * start counting again.
     */
    public static final class Stats {
        final StatAggregator counter;

        Stats(int typeId) {
            counter = new StatAggregator(typeId, new SumMerger());
        }

        public void update() {
            counter.flush();
        }

        public void checkpoint() {
            counter.flush();
        }
    }
}
