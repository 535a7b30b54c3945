/*
 * Holds the state of one launched plugin: the Application used to start and bind its service, the
 * plugin descriptor, the service class name it occupies, the remote IPluginService once bound, and
 * the callback that fills that in.
 */
package com.baidu.bair.impl.bairplugin.logic;

import android.app.Application;
import android.content.ServiceConnection;

import com.baidu.bair.aidl.IPluginService;
import com.baidu.bair.impl.bairplugin.model.PluginDescriptor;

/**
 * 
 * 类说明：插件连接对象，保存与插件Service连接相关的状态，是管理和操作插件的主体
 * 
 */
public final class PluginConnection {
    Application application;

    IPluginService pluginService;

    PluginDescriptor descriptor;

    boolean connected;

    ServiceConnection connection;

    String serviceClassName;

    public PluginConnection(Application context, PluginDescriptor descriptor) {
        this.connection = new PluginServiceConnection(this);
        this.application = context;
        this.descriptor = descriptor;
    }
}
