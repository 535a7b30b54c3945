/*
 * Runnable that reports an InsertRecord tagged with the given level through the shared
 * StatsReporter; ReportManager.reportLevel starts one per call on its own thread.
 */
package com.evtaro.desktoppet.util;

import com.evtaro.bowerbird.message.StatsReporter;
import com.baidu.bair.ext.svc.record.InsertRecord;

final class ReportLevelTask implements Runnable {
    final ReportManager manager;
    final int           level;

    ReportLevelTask(ReportManager manager, int level) {
        this.manager = manager;
        this.level = level;
    }

    @Override
    public final void run() {
        InsertRecord record = new InsertRecord();
        record.setTag(this.level);
        StatsReporter.ReporterHolder.getInstance().report(record);
    }
}
