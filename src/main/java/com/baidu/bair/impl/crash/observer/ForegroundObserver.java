package com.baidu.bair.impl.crash.observer;

import com.baidu.bair.impl.crash.CrashHandler;

/**
 * Created with the crash handler at start; it holds the handler and watches nothing else yet.
 */
public final class ForegroundObserver {
    final CrashHandler handler;

    public ForegroundObserver(CrashHandler handler) {
        this.handler = handler;
    }
}
