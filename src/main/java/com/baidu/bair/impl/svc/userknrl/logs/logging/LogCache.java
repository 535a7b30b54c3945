package com.baidu.bair.impl.svc.userknrl.logs.logging;

import com.baidu.bair.ext.facade.BairFacade;
import com.baidu.bair.ext.svc.cloud.CloudControlResult;
import com.baidu.bair.impl.svc.localchange.ConfigListener;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps the size limit of the in-memory log queue that LogDispatcher fills when output is off. A
 * reporter empties that queue into error reports. It also stores incoming cloud config items in
 * LocalChangeManager.
 */
public final class LogCache implements ConfigListener {
    ConcurrentLinkedQueue logQueue = new ConcurrentLinkedQueue();
    /**
     * Filled only in the constructor. Changing log_cache_size later has no effect on this
     * instance.
     */
    Map settings = new ConcurrentHashMap();

    private Map defaults = new ConcurrentHashMap();

    private LogCache() {
        // Default limit of 50 lines, used when LocalChangeManager has no stored value for the key.
        defaults.put("log_cache_size", 50);
        for (final String key : (Set<String>)defaults.keySet()) {
            settings.put(key, LocalChangeManager.getInstance().getInt(key, (Integer)defaults.get(key)));
        }
        // The listener registered is a LogCacheListener wrapping this object, not this object
        // itself.
        LocalChangeManager.getInstance().registerListener("log", new LogCacheListener(this));
        BairFacade facade = BairFacade.getInstance();
        LogCacheReporter reporter = new LogCacheReporter(this);
        facade.engine.dataCollectors.add(reporter);
    }

    @Override
    public final void onConfigUpdated(final Map targets) {
        if (targets == null) {
            return;
        }
        for (final String key : (Set<String>) targets.keySet()) {
            CloudControlResult.CloudItem item = (CloudControlResult.CloudItem) targets.get(key);
            // hash values 0 and 1 store the item's value, 2 deletes the key, and any other value
            // is ignored.
            switch (item.hash) {
                case 0:
                case 1:
                    LocalChangeManager.getInstance().putString(key, item.value);
                    break;
                case 2:
                    LocalChangeManager.getInstance().delete(key);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holder idiom: the constructor, with its listener and reporter registration, runs on the
     * first use of INSTANCE.
     */
    static final class Holder {
        static final LogCache INSTANCE = new LogCache();
    }
}
