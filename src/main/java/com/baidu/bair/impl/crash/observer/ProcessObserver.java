package com.baidu.bair.impl.crash.observer;

import com.baidu.bair.impl.crash.CrashHandler;

/**
 * Hands every uncaught exception of the process to the crash handler.
 */
public final class ProcessObserver implements Thread.UncaughtExceptionHandler {
    private final CrashHandler handler;

    public ProcessObserver(CrashHandler handler) {
        this.handler = handler;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handler.handleUncaughtException(thread, ex);
    }
}
