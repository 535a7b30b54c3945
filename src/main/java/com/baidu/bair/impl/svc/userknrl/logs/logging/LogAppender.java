package com.baidu.bair.impl.svc.userknrl.logs.logging;

/**
 * A target that log lines are written to.
 */
interface LogAppender {
    void log(int level, String tag, String msg);
}
