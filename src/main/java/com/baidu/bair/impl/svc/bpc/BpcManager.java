package com.baidu.bair.impl.svc.bpc;

import android.os.Handler;
import android.os.Message;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.ServiceOptions;
import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.impl.svc.knrlspace.KernelServiceFramework;

public class BpcManager {
    private static BpcManager instance;

    private ServiceOptions callback;
    private String appId = "308";
    private String channel = "1";

    public AppInfo clientConfig;

    public AppInfo defaultConfig = new AppInfo(this.appId, "1.1.0.631", "zh-cn", this.channel);

    private int initCount = 0;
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

    public final synchronized void init(AppInfo clientConfig, ServiceOptions options) {
        if (this.initCount == 0) {
            this.clientConfig = clientConfig;
            this.callback = options;

            BairServiceHelper.InstanceHolder.getInstance().execute(this.defaultConfig, this.callback, 4);
            KernelServiceFramework.InstanceHolder.getInstance().initialize(this.defaultConfig, this.callback);

            if (options.notifyOnInit && handler != null) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
            initCount++;
        }
    }

    public static void shutdown() {
        BairServiceHelper.InstanceHolder.getInstance().getVersion();
    }
}
