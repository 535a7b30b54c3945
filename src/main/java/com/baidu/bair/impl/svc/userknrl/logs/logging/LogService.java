/*
 * Event listener that turns key set and delete events into log calls through a LogDispatcher made
 * in init.
 */
package com.baidu.bair.impl.svc.userknrl.logs.logging;

import android.content.Context;

import com.baidu.bair.ext.svc.events.EventListener;

public final class LogService implements EventListener {
    private LogDispatcher dispatcher = null;

    @Override
    public final void onSet(final String key, final String value) {
        // init must run before any event; until then dispatcher is null and this call throws.
        dispatcher.log(3, key, value);
    }

    @Override
    public final void onDelete(final String key, final String value) {
        // Deletes are logged at level 6 and sets at level 3.
        dispatcher.log(6, key, value);
    }

    @Override
    public final int init(final Context context) {
        dispatcher = new LogDispatcher();
        return 0;
    }

    @Override
    public final void release() {
    }

    public static final class Holder {
        private static final LogService INSTANCE = new LogService();

        public static LogService getInstance() {
            return INSTANCE;
        }
    }
}
