package com.baidu.bair.impl.crash.observer;

import com.baidu.bair.impl.crash.CrashHandler;

/**
 * Created with the crash handler at start; it holds the handler and watches nothing else yet.
 */
public final class LifecycleObserver {
    final CrashHandler handler;

    public LifecycleObserver(CrashHandler handler) {
        this.handler = handler;
    }
}
