/*
 * Runnable that turns type, level and params into a record through ReportManager.makeData and
 * reports it through the shared StatsReporter; a null from makeData is passed on unchanged.
 */
package com.evtaro.desktoppet.util;

import com.evtaro.bowerbird.message.StatsReporter;

final class ReportDataTask implements Runnable {
    final  ReportManager manager;
    final  int           type;
    final  int           level;
    final  String[]      params;

    ReportDataTask(ReportManager manager, int type, int level, String[] params) {
        this.manager = manager;
        this.type = type;
        this.level = level;
        this.params = params;
    }

    @Override
    public final void run() {
        StatsReporter.ReporterHolder.getInstance().report(ReportManager.makeData(type, level, params));
    }
}
