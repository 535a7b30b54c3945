package com.baidu.bair.impl.report;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.impl.svc.services.ServiceManager;

/**
 * The report loop: it holds the statistics switches (ReportConfig) and runs the per-app tasks
 * that apply them, starting with the app the SDK was initialised with.
 */
public final class ReportCore {

    public final ReportScheduler scheduler = new ReportScheduler();

    ReportConfig config;

    public static final class InstanceHolder {
        private static final ReportCore instance = new ReportCore();

        public static ReportCore getInstance() {
            return instance;
        }
    }

    private ReportCore() {
    }

    /**
     * Loads the switches and starts the loop; later calls do nothing.
     */
    public synchronized void start() {
        if (config != null) {
            return;
        }
        config = new ReportConfig();
        scheduler.start();
        AppInfo hub = ServiceManager.SingletonHolder.getInstance().hub;
        ReportScheduler.Task task = new ReportScheduler.Task();
        task.action = new AppInfoTask(this, hub);
        task.delayMillis = 500L;
        task.priority = 2;
        scheduler.submit(task);
    }
}
