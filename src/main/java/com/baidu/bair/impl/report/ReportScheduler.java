package com.baidu.bair.impl.report;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * The report loop's worker: runs each submitted task once its delay has passed, one at a time;
 * of tasks due together, the higher priority runs first.
 */
public final class ReportScheduler {

    /**
     * A piece of work for the loop.
     */
    public static final class Task {
        public Runnable action;
        public long delayMillis;
        public int priority;
    }

    private final DelayQueue<Pending> queue = new DelayQueue<Pending>();
    private Thread worker;

    public void submit(Task task) {
        queue.put(new Pending(task));
    }

    synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread("Bair_ReportCore") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        queue.take().task.action.run();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        worker.setDaemon(true);
        worker.start();
    }

    private static final class Pending implements Delayed {
        final Task task;
        final long due;

        Pending(Task task) {
            this.task = task;
            this.due = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(task.delayMillis);
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return unit.convert(due - System.nanoTime(), TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(Delayed other) {
            Pending p = (Pending) other;
            if (due != p.due) {
                return due < p.due ? -1 : 1;
            }
            return p.task.priority - task.priority;
        }
    }
}
