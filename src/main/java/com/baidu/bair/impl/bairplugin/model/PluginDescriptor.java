/*
 * Serializable record of one plugin, which PluginManager keys by pluginName and stores in
 * preferences as part of its map; installPlugin fills in installedApkPath, theme, icon, logo and
 * loaded.
 */
package com.baidu.bair.impl.bairplugin.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 插件描述信息
 *
 */
public final class PluginDescriptor implements Serializable {

    public String pluginName;

    public String pluginVersion;

    public String mainClass;

    public String packageName;

    public String label;

    public int theme;

    public int icon;

    public int logo;

    public boolean enabled;

    public String installedApkPath;

    /**
     * Unlike the other maps, this one starts out null.
     */
    public HashMap components;

    public HashMap activities = new HashMap();

    public HashMap services = new HashMap();

    public HashMap receivers = new HashMap();

    public HashMap providers = new HashMap();

    public HashMap permissions = new HashMap();

    public HashMap metaData = new HashMap();

    /**
     * 是否已加载
     */
    public boolean loaded;
}
