/*
 * Turns each finished HTTP request task into counter increments in a shared StatAggregator. report
 * picks a row from the task's request type, a second row from the network type, and a result
 * column from the task state and result. It then adds one to both cells and asks the aggregator to
 * flush. getInstance lazily builds the single reporter, so every caller shares the same
 * aggregator.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.logging;

import com.baidu.bair.impl.svc.knrlspace.httpnetwork.monitors.NetworkUtil;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler.HttpRequestTask;
import com.baidu.bair.impl.svc.qualitycache.StatAggregator;
import com.baidu.bair.impl.svc.qualitycache.SumMerger;

/**
 * Statistics reporter.
 */
public class NetStatReporter {

    // Singleton instance
    private static volatile NetStatReporter instance = null;

    // Statistics aggregator
    @SuppressWarnings("FieldCanBeLocal")
    private StatAggregator executor = new StatAggregator(4, new SumMerger());

    /**
     * Constructor.
     */
    private NetStatReporter() { }

    /**
     * Get instance.
     * @return instance
     */
    public static NetStatReporter getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // threads that skip the synchronized block.
        if (instance == null) {
            synchronized (NetStatReporter.class) {
                if (instance == null) {
                    instance = new NetStatReporter();
                }
            }
        }

        return instance;
    }

    /**
     * Report status and elapsed time.
     * @param task HttpRequestTask
     */
    public final void report(final HttpRequestTask task) {
        // Row for the task type.
        int taskType;
        // Request types other than 1, 2 and 3 are not counted at all.
        switch (task.requestType) {
        case 1:
            taskType = 600;
            break;

        case 2:
            taskType = 400;
            break;

        case 3:
            taskType = 500;
            break;

        default:  // Do nothing
            return;
        }

        // Row for the network type: bit 2 of the network state marks wifi.
        int networkType = (NetworkUtil.getNetworkType(task.context) & 2) != 0 ? 700 : 800;

        // Result column.
        int type;

        // Only state 2 looks at the result; states 3, 4, 7 and 8 map to fixed columns 15 to 18,
        // and any other state returns without counting.
        switch (task.state) {
        case 2:
            switch (task.result.type) {
            case 1:  // Success: bucket by elapsed time.
                long startTime = task.startTime;
                long finishTime = task.finishTime;
                // A finish time before the start time is recorded in column -1 rather than
                // bucketed.
                if (finishTime < startTime) {
                    type = -1;
                    break;
                }

                long elapsedTime = finishTime - startTime;

                // Buckets use exclusive upper bounds, so 150 falls in column 5 and exactly 5000 in
                // column 10. With requestType 2 and bit 2 of the network state set, cells (400,
                // 300, 5) and (700, 300, 5) each gain one.
                if (elapsedTime < 10) {
                    type = 3;
                } else if (elapsedTime < 100) {
                    type = 4;
                } else if (elapsedTime < 200) {
                    type = 5;
                } else if (elapsedTime < 500) {
                    type = 6;
                } else if (elapsedTime < 1000) {
                    type = 7;
                } else if (elapsedTime < 2000) {
                    type = 8;
                } else if (elapsedTime < 5000) {
                    type = 9;
                } else {
                    type = 10;
                }
                break;

            case 8:
                type = 11;
                break;

            case 16:
                type = 13;
                break;

            case 32:
                type = 14;
                break;

            case 128:
                type = 12;
                break;

            // Any other result type lands in column 19.
            default:
                type = 19;
                break;
            }
            break;

        case 3:
            type = 15;
            break;

        case 4:
            type = 16;
            break;

        case 7:
            type = 17;
            break;

        case 8:
            type = 18;
            break;

        default:
            return;
        }

        // For task type.
        executor.increment(taskType, 300, type);

        // For network type.
        executor.increment(networkType, 300, type);

        // Try to flush cache.
        executor.flush();
    }
}
