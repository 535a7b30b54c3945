package com.baidu.bair.impl.bairplugin.model;

import java.io.Serializable;

/**
 * 插件元信息
 *
 */
public final class PluginMeta implements Serializable {

    /**
     * 包名
     */
    public String packageName;

    /**
     * 版本
     */
    public String versionName;

    /**
     * SDK版本
     */
    public String sdkVersion = "0";

    /**
     * 插件描述
     */
    public String description;

    /**
     * 插件APK路径
     */
    public String apkPath;

    /**
     * 插件图标URL
     */
    public String iconUrl;

    /**
     * 插件作者
     */
    public String author;

    /**
     * 插件对外提供的入口类
     */
    public String entryClass;
}
