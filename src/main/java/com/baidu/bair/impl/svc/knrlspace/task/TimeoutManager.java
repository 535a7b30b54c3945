package com.baidu.bair.impl.svc.knrlspace.task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * callback timeout manager
 */
public final class TimeoutManager {
    private TaskDispatcher dispatcher;
    private DownloadDispatcher manager;
    private Map timers;

    public TimeoutManager(TaskDispatcher dispatcher, DownloadDispatcher manager) {
        this.dispatcher = dispatcher;
        this.manager = manager;
        this.timers = new HashMap();
    }

    /**
     * 添加时间计时器
     *
     * @param request 计时请求
     * @return whether to add successfully
     */
    public final synchronized boolean schedule(DownloadRequest request) {
        if (timers.get(request.info.tag) != null) {
            return false;
        } else {
            TimeoutTask timeout = new TimeoutTask(request, manager);
            timers.put(request.info.tag, timeout);
            ScheduledFuture future = TimerScheduler.getInstance()
                    .schedule(timeout, request.config.delayTime,
                            TimeUnit.MILLISECONDS);
            timeout.setFuture(future);
            return true;
        }
    }

    /**
     * whether there is timer task for a request
     *
     * @param request the request to query
     * @return whether the timer task exist
     */
    public final synchronized boolean contains(DownloadRequest request) {
        return timers.get(request.info.tag) != null;
    }

    /**
     * 取消某一请求
     *
     * @param request 被取消的请求
     * @return whether to cancel successfully
     */
    public final synchronized boolean cancel(DownloadRequest request) {
        // The timer is taken out of the map on cancel, so contains reports false and schedule
        // accepts the tag again.
        TimeoutTask timer = (TimeoutTask) timers
                .remove(request.info.tag);
        if (timer == null) {
            return false;
        }
        timer.cancelFuture();
        // The request never reached a task: its callback is sent from here.
        dispatcher.dispatch(request);
        return true;
    }
}
