package com.baidu.bair.impl.svc.userknrl.logs.logging;

import android.util.Log;

/**
 * Writes log lines to the system log; the levels 2 to 6 are the android.util.Log priorities.
 */
final class StreamLogger implements LogAppender {
    @Override
    public final void log(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }
}
