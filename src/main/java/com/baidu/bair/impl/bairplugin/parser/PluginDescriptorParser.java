package com.baidu.bair.impl.bairplugin.parser;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.bair.impl.bairplugin.manager.PluginManager;
import com.baidu.bair.impl.bairplugin.model.PluginDescriptor;

/**
 * Reads a plugin's descriptor from its APK: its package as the plugin name, its version name, and
 * its first activity as the one a launch starts.
 */
public final class PluginDescriptorParser {

    /**
     * Returns null when the file is not an APK the package manager can read.
     */
    public static PluginDescriptor parse(String apkPath) {
        Application app = PluginManager.getInstance().getApplication();
        if (app == null) {
            return null;
        }
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info == null) {
            return null;
        }
        PluginDescriptor pd = new PluginDescriptor();
        pd.pluginName = info.packageName;
        pd.packageName = info.packageName;
        pd.pluginVersion = info.versionName;
        if (info.activities != null && info.activities.length > 0) {
            pd.label = info.activities[0].name;
        }
        return pd;
    }
}
