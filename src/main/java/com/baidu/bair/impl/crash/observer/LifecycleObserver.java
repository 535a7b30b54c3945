package com.baidu.bair.impl.crash.observer;

import com.baidu.bair.impl.crash.CrashHandler;

/**
 * Created with the crash handler at start; it watches nothing yet.
 */
public final class LifecycleObserver {

    public LifecycleObserver(CrashHandler handler) {
    }
}
