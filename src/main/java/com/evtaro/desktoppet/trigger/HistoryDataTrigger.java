/*
 * Once per calendar day of the tick times, asks the server for the charge-day and leftover-memory
 * history through ServerDataService.reset; ResponseHandler stores the replies, so the callback
 * here does nothing.
 */
package com.evtaro.desktoppet.trigger;

import com.evtaro.desktoppet.data.Callback;
import com.evtaro.desktoppet.data.ServerDataService;
import com.evtaro.desktoppet.schedule.DurationCallback;
import com.evtaro.desktoppet.util.Utils;

/**
 * 订阅 不同天 事件
 */
public final class HistoryDataTrigger implements DurationCallback {

    private long lastTime = 0;

    private final class NoopCallback implements Callback {

        @Override
        public void onSuccess(Object object) {
            // 无操作
        }

        @Override
        public void onNetworkError(int errorCode) {
            // 无操作
        }

        @Override
        public void onBusinessError(int errorCode) {
            // 无操作
        }
    }

    private NoopCallback callback = new NoopCallback();

    @Override
    public final void onTime(long triggerTime) {
        // TriggerManager starts a new thread per tick, so two ticks can overlap; the lock keeps
        // them from both sending for one day.
        synchronized (HistoryDataTrigger.this) {
            // 每天调用仅一次
            if (Utils.isSameDay(triggerTime, lastTime)) {
                return;
            }
            // 不在同一天，或第一次执行
            ServerDataService.getInstance(); ServerDataService.reset(callback);
            new StringBuilder("HistoryDataTrigger::onClock: ").append("lastTime=").append(lastTime)
                    .append(", ").append("this triggerTime=").append(triggerTime);
            // Set whether or not the sends got tags, so a day is not retried.
            lastTime = triggerTime;
        }
    }
}
