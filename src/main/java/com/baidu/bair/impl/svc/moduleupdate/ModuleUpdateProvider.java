/*
 * Creates module updaters that all share one background HandlerThread. init must run first,
 * because it stores the context and starts that thread. createUpdater then builds a ModuleUpdater
 * tied to the thread's looper and to the hub's rpc, up/download and logging services. release
 * quits the looper. An updater does nothing until its start method is called.
 */
package com.baidu.bair.impl.svc.moduleupdate;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.g.request.Fetcher;
import com.baidu.bair.ext.svc.g.request.Finishable;
import com.baidu.bair.ext.svc.g.request.ResultCallback;
import com.baidu.bair.impl.util.DownloadUtil;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.userknrl.config.ConfigHolder;

public final class ModuleUpdateProvider implements Fetcher {
    private Context context;
    private HandlerThread updateThread;
    
    public ModuleUpdateProvider() { 
    }

    @Override
    public int init(Context context) {
        this.context = context;
        // Every updater's Handler posts to this thread's looper, so each CheckTask of every
        // updater runs on this one thread.
        updateThread = new HandlerThread("HandlerThread--MU");
        updateThread.start();
        return 0;
    }

    @Override
    public void release() {
        // Quitting the looper discards the delayed checks still queued for all updaters made by
        // this provider.
        updateThread.getLooper().quit();
    }
    
    @Override
    public Finishable createUpdater(AppInfo app, int moduleVersion,
            String updateInfo, int delayms, int loopms, ResultCallback callback) {
        DownloadUtil.checkNotNull(callback);
        // Net type 4094 is checked here and is the updater's net type below.
        DownloadUtil.checkIntBits(4094);
        // A null app falls back to the hub. Its appId then forms the appTag "MU_" + appId, and the
        // rpc client is created for it.
        if(app == null) {
            app = ServiceManager.SingletonHolder.getInstance().hub;
        }
        ModuleUpdater updater = new ModuleUpdater(this.context);
        ModuleLog.logInfo("doInit:update version = " + moduleVersion + ";ext = " + updateInfo + ";delayms = " + delayms
                + ";loopms = " + loopms + ";net = 4094");
        updater.updateVersion = moduleVersion;
        updater.extInfo = updateInfo;
        // delay is kept within [5 s, 1 day], a positive loop interval within [1 min, 1 day]
        updater.delayMs = delayms < 5000 ? 5000 : delayms;
        updater.delayMs = updater.delayMs > 86400000 ? 86400000 : updater.delayMs;
        if(loopms > 0) {
            updater.loopMs = loopms < 60000 ? 60000 : loopms;
            updater.loopMs = updater.loopMs > 86400000 ? 86400000 : updater.loopMs;
        } else {
            // A zero or negative loop value is kept as it is; scheduleNext then posts no further
            // check and clears working, so the updater runs a single round.
            updater.loopMs = loopms;
        }
        updater.netType = 4094;
        ModuleLog.logInfo("doInit:update version = " + updater.updateVersion + ";ext = " + updater.extInfo + ";delayms = "
                + updater.delayMs + ";loopms = " + updater.loopMs + ";net = " + updater.netType);
        updater.callback = callback;
        // Checks and retries for this updater are posted through this Handler onto the shared
        // thread.
        updater.handler = new Handler(updateThread.getLooper());
        updater.appTag = "MU_" + app.appId;
        updater.rpcClient = ServiceManager.SingletonHolder.getInstance().getRpcService().createClient(app);
        updater.downloader = ServiceManager.SingletonHolder.getInstance().getUpDownloadService();
        // These inner-class listeners are bound to this updater, so their callbacks read and
        // change its fields.
        updater.rpcListener = updater.new RpcListener();
        updater.downloadListener = updater.new DownloadListener();
        // start, CheckTask and the listeners all synchronize on this lock, so start must not be
        // called before it is set.
        updater.lock = new Object();
        // requestInfo is the record handed to UpdateStatus after each completed round;
        // notifyComplete fills in its priority and url. Its name "4" is the same first argument
        // CheckTask passes to the rpc.
        updater.requestInfo = new ConfigHolder.ServiceConfig();
        updater.requestInfo.owner = ServiceManager.SingletonHolder.getInstance().hub;
        updater.requestInfo.name = "4";
        updater.requestInfo.extra = callback.getClass().getName();
        ModuleLog.logInfo("init");
        ModuleLog.logInfo("updater init ok");
        return updater;
    }
    
}
