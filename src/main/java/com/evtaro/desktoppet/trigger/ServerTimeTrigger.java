/*
 * Each tick asks the server for its time; the reply reaches ServerTimeCallback, which hands
 * serverTime to doTrigger. doTrigger acts at most once per calendar day of that server time,
 * tracked in lastTime. For an account that is not new, it raises the stored days count by one and
 * clears the added counter when the server time falls on a later day than updatetime.
 */
package com.evtaro.desktoppet.trigger;

import com.evtaro.bowerbird.message.ServerTimeMessage;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.data.Callback;
import com.evtaro.desktoppet.data.ServerDataService;
import com.evtaro.desktoppet.schedule.DurationCallback;
import com.evtaro.desktoppet.util.Utils;

/**
 * 订阅 不同天 事件，进行时间回拨处理
 *
 */
public final class ServerTimeTrigger implements DurationCallback {

    long lastTime = 0;

    public final class ServerTimeCallback implements Callback {

        private Callback delegate = null;

        public ServerTimeCallback() {
        }

        public ServerTimeCallback(Callback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(Object object) {
            new StringBuilder("ServerTimeCallback::onSuccess object:").append(object);
            if (null == object) {
                return;
            }
            if (object instanceof ServerTimeMessage) {
                ServerTimeMessage message = (ServerTimeMessage) object;
                // 重复调用，仅在同一天处理一次
                ServerTimeTrigger.this.doTrigger(message.serverTime);
            }
            // 转发给委托回调
            if (delegate != null) {
                delegate.onSuccess(object);
            }
        }

        @Override
        public void onNetworkError(int errorCode) {
            // 转发给委托回调
            if (delegate != null) {
                delegate.onNetworkError(errorCode);
            }
        }

        @Override
        public void onBusinessError(int errorCode) {
            // 转发给委托回调
            if (delegate != null) {
                delegate.onBusinessError(errorCode);
            }
        }
    }

    /**
     * Built without a delegate, so replies only drive doTrigger and errors are dropped.
     */
    private ServerTimeCallback timeCallback = new ServerTimeCallback();

    /**
     * triggerTime is not used, because the day is judged by the server's reported time; the
     * Boolean from requestServerTime is ignored.
     */
    @Override
    public final void onTime(long triggerTime) {
        // 向服务器请求时间，在回调中缓存时间
        ServerDataService.getInstance().requestServerTime(timeCallback);
    }

    /**
     * lastTime is set at the end even for a new account, so that day is not revisited.
     */
    private void doTrigger(final long triggerTime) {
        // 检查上一天为空或在一个不同的天
        if (Utils.isSameDay(lastTime, triggerTime)) {
            // 已经在这一天进行过处理，返回
            new StringBuilder("ServerTimeTrigger::doTrigger: ").append(
                    "this day have done, triggerTime=").append(triggerTime)
                    .append(", ").append("lastTime=").append(lastTime);
            return;
        }
        if (!AccountManager.getInstance().isNewAccount()) {
            // 更新天数
            long updateTime = AccountManager.getInstance().getLong("updatetime");
            // Both tests must pass: an updatetime late one evening with a server time the next
            // morning counts, while a server time on an earlier day does not.
            if (!Utils.isSameDay(updateTime, triggerTime) && triggerTime > updateTime) {
                // 未来时间，天数+1
                AccountManager manager = AccountManager.getInstance();
                if (manager.values != null) {
                    // A missing days value counts as 1, so the first step stores 2.
                    manager.values.put("days", Integer.valueOf(manager.getInt("days", 1) + 1));
                    manager.upload();
                }
                if (manager.counter != null) {
                    AccountManager.AddedCounter counter = manager.counter;
                    counter.added = 0;
                    counter.save();
                }
            }
        }
        // 缓存本次时间
        lastTime = triggerTime;
    }
}
