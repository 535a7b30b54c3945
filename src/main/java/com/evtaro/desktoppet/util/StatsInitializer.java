/*
 * Configures the statistics service. It reads the channel asset and builds AppInfo with app id
 * "306", a fixed version string and "CH", then submits it with client options to
 * BairServiceHelper. getInstance lazily creates an instance without state under double-checked
 * locking; init does not use it.
 */
package com.evtaro.desktoppet.util;

import android.content.Context;

import com.evtaro.desktoppet.data2.AssetReader;
import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.ClientOptions;
import com.baidu.bair.ext.svc.BairServiceHelper;

public class StatsInitializer {
    private static final String appId             = Integer.toString(306);
    /**
     * volatile so the double-checked read in getInstance sees a finished object.
     */
    private volatile static StatsInitializer instance;

    public static void init(Context context) {
        String channel = AssetReader.readAsset(context, "channel");

        // An empty channel falls back to "1"
        AppInfo appInfo = new AppInfo(appId, "1.1.0.787", "CH", channel.length() == 0 ? "1" : channel);
        ClientOptions clientOptions = new ClientOptions(context);
        // Both the primary and secondary modes are set to 2, and both are disabled.
        clientOptions.secondaryEnabled = false;
        clientOptions.secondaryMode = 2;
        clientOptions.primaryMode = 2;
        clientOptions.primaryEnabled = false;
        BairServiceHelper.InstanceHolder.getInstance().execute(appInfo, clientOptions, 1);
    }

    private StatsInitializer() {
    }

    public static StatsInitializer getInstance() {
        if (instance == null) {
            synchronized (StatsInitializer.class) {
                if (instance == null) {
                    instance = new StatsInitializer();
                }
            }
        }
        return StatsInitializer.instance;
    }
}
