/*
 * Boots the SDK's kernel services once per process. The first init call stores the client's
 * AppInfo and options, starts the service helper and the kernel framework with the SDK's built-in
 * AppInfo, and can post a message to a handler set beforehand. Later init calls are ignored. A
 * static helper turns a client's options into the kernel's ServiceOptions.
 */
package com.baidu.bair.impl.svc.bpc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.ClientOptions;
import com.baidu.bair.ext.ServiceOptions;
import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.impl.svc.knrlspace.KernelServiceFramework;

public class BpcManager {
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile BpcManager instance;

    private ServiceOptions callback;
    private String appId = "308";
    private String channel = "1";

    public AppInfo clientConfig;

    /**
     * Built from appId and channel, so those fields must stay declared above it, because field
     * initialisers run in textual order; settings below reads this one the same way.
     */
    public AppInfo defaultConfig = new AppInfo(this.appId, "1.1.0.631", "zh-cn", this.channel);

    /** The SDK's own entry in crash sessions: its name, version and app id. */
    public Settings settings = new Settings("bair", defaultConfig.appVersion, defaultConfig.appId);

    private volatile int initCount = 0;
    public Handler handler;

    private BpcManager() {
    }

    public static BpcManager getInstance() {
        if (instance == null) {
            synchronized (BpcManager.class) {
                if (instance == null)
                    instance = new BpcManager();
            }
        }
        return instance;
    }

    /**
     * Only the first call does any work, and later calls keep the first configuration even if
     * their arguments differ. Both services receive defaultConfig, not the caller's AppInfo.
     */
    public final synchronized void init(AppInfo clientConfig, ServiceOptions options) {
        if (this.initCount == 0) {
            this.clientConfig = clientConfig;
            this.callback = options;

            BairServiceHelper.InstanceHolder.getInstance().execute(this.defaultConfig, this.callback, 4);
            KernelServiceFramework.InstanceHolder.getInstance().initialize(this.defaultConfig, this.callback);

            // handler must be assigned before init, or no message (what = 1) is posted even when
            // notifyOnInit is set.
            if (options.notifyOnInit && handler != null) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
            // Raised only inside this branch, so it goes from 0 to 1 and stays there.
            initCount++;
        }
    }

    /** Whether the kernel has booted in this process. */
    public final boolean isInitialized() {
        return initCount > 0;
    }

    /** The kernel's runtime made from a client's runtime, with the given context. */
    public static ServiceOptions toServiceOptions(Context context, ClientOptions options) {
        ServiceOptions result = new ServiceOptions(context);
        result.enabled = options.enabled;
        result.logLevel = options.logLevel;
        result.logTargets = options.logTargets;
        result.persistent = options.persistent;
        result.debug = options.debug;
        return result;
    }

    public static final class Settings {
        public final String entryKey;
        public final String entryValue;
        public final String entryExtra;

        Settings(String entryKey, String entryValue, String entryExtra) {
            this.entryKey = entryKey;
            this.entryValue = entryValue;
            this.entryExtra = entryExtra;
        }
    }

    public static void shutdown() {
        BairServiceHelper.InstanceHolder.getInstance().getVersion();
    }
}
