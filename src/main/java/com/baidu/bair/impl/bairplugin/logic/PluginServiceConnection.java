/*
 * Binder callback owned by one PluginConnection. On connect it stores the plugin's IPluginService
 * and marks the connection connected. On disconnect it unbinds, stops the service by its class
 * name and removes the plugin from PluginManager's connections.
 */
package com.baidu.bair.impl.bairplugin.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.bair.aidl.IPluginService;

/**
 * 
 * 类说明：此类作为成员内嵌于PluginConnection类中，负责实现与对应插件Service的连接和断开
 * 
 */
final class PluginServiceConnection implements ServiceConnection {
    final PluginConnection owner;

    PluginServiceConnection(PluginConnection owner2) {
        this.owner = owner2;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        owner.pluginService = IPluginService.Stub.asInterface(service);
        owner.connected = true;
    }

    public final void onServiceDisconnected(ComponentName name) {
        owner.connected = false;
        owner.application.unbindService(owner.connection);// 断开连接

        Intent stop = new Intent();
        stop.setClassName(owner.application.getPackageName(),
                owner.serviceClassName);

        owner.application.stopService(stop);// 停止对应服务进程

        // Frees the entry so its service class name can be taken by another launch.
        PluginManager.getInstance().forgetConnection(
                owner.descriptor.pluginName);// 将该插件连接在主进程管理类中清除
    }
}
