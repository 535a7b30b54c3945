package com.baidu.bair.impl.report;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.impl.svc.services.ServiceManager;

/**
 * Puts the statistics switches in front of one app's record sink, so records of a switched-off
 * type are not reported.
 */
public final class AppInfoTask implements Runnable {
    final ReportCore core;
    final AppInfo appInfo;

    public AppInfoTask(ReportCore core, AppInfo appInfo) {
        this.core = core;
        this.appInfo = appInfo;
    }

    @Override
    public void run() {
        ServiceManager.SingletonHolder.getInstance().getDataReportService().createSink(appInfo)
                .setFilter(new SwitchChecker(core.config));
    }
}
