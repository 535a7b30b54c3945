package com.baidu.bair.impl.common.sync;

/**
 * An auto-reset event: signal() wakes one waiting thread, or the next one to wait. An interrupt ends
 * a wait and leaves the thread's interrupt flag set, so the worker loops can stop.
 */
public class WakeSignal {
    private boolean signalled;

    public synchronized void signal() {
        signalled = true;
        notifyAll();
    }

    /** Waits until signalled, then clears the signal. */
    public synchronized void await() {
        while (!signalled) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        signalled = false;
    }

    /** Waits until signalled or the time is up; returns whether it was signalled. */
    public synchronized boolean await(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!signalled) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        signalled = false;
        return true;
    }
}
