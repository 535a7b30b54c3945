package com.baidu.bair.impl.svc.services.update;

import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.userknrl.config.ConfigHolder.ServiceConfig;

/**
 * Reports the outcome of a config or update check (cloud control, version update, module update).
 * The status goes in ServiceConfig.priority, the transaction in version and the start and end
 * times in path and url.
 */
public final class UpdateStatus {

    /** Version update: the package was downloaded and accepted. */
    public static final int SUCCESS = 1;

    /** Version update: the download or its check failed. */
    public static final int FAILURE = 2;

    /** Version update: the download was cancelled. */
    public static final int CANCELLED = 3;

    /** Module update: every module was updated. */
    public static final int ALL = 1;

    /** Module update: no module was updated. */
    public static final int NONE = 2;

    /** Module update: some of the modules were updated. */
    public static final int PARTIAL = 4;

    private static final class Holder {
        static final UpdateStatus INSTANCE = new UpdateStatus();
    }

    public static UpdateStatus getInstance() {
        return Holder.INSTANCE;
    }

    private UpdateStatus() {
    }

    /**
     * Writes the outcome to the log service.
     */
    public void report(ServiceConfig config) {
        ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Config",
                "config result : name = " + config.name + " version = " + config.version
                        + " status = " + config.priority + " start = " + config.path
                        + " end = " + config.url + " by = " + config.extra);
    }
}
