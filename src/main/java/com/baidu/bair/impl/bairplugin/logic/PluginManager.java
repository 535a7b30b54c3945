/*
 * Tracks plugins launched from the host process and handles install, uninstall, launch and kill
 * requests, returning 0 on success or a negative code for each failure. Install and uninstall
 * checks are handed to the manager-package PluginManager singleton. Launching picks a free service
 * class name from PluginClassNames.pluginServices and records a PluginConnection under the
 * plugin's short name. It then starts and binds that service with the descriptor attached. The
 * connections map is the shared state: launchPlugin adds entries, killPlugin asks the bound
 * service to exit, and forgetConnection, called on disconnect, removes them; every public
 * operation synchronizes on the instance.
 */
package com.baidu.bair.impl.bairplugin.logic;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.bair.ext.bairplugin.logic.PluginClassNames;
import com.baidu.bair.impl.bairplugin.model.PluginDescriptor;
import com.baidu.bair.impl.bairplugin.util.ReflectionUtil;
import com.baidu.bair.impl.bairplugin.util.VersionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类说明：插件管理类，负责插件的安装、卸载、启动
 * 
 */
public class PluginManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PluginManager instance;

    /**
     * Set by the first init call only; launchPlugin returns -1 while it is still null.
     */
    private Application application;

    /**
     * 承载插件连接
     */
    private Map connections;

    /**
     * 注册的插件Service
     */
    private Map registeredServices;

    /**
     * 所有注册的插件Service名称
     */
    private java.util.ArrayList serviceNames;

    private String processName;

    private PluginManager() {
        connections = new HashMap();
        registeredServices = new HashMap();
        serviceNames = new java.util.ArrayList();
    }

    /**
     * 获取插件管理类对外实例。
     * 
     * @return 插件管理类实例
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }

        return instance;
    }

    /**
     * 带参数初始化，该接口对于外部来说为必须接口。
     * 
     * @param context 将Application实例传入，用于存储和管理插件中的Service连接
     * @return 始终返回true
     */
    public final synchronized boolean init(Application context) {
        // Only the first Application passed in is kept, but every call still forwards its context
        // to the manager-package singleton below.
        if (application == null) {
            application = context;
        }
        com.baidu.bair.impl.bairplugin.manager.PluginManager.getInstance().init(context);

        return true;
    }

    /**
     * 清除数据接口
     */
    public final synchronized void clear() {
        com.baidu.bair.impl.bairplugin.manager.PluginManager.getInstance()
                .loadInstalledPlugins();
    }

    /**
     * 安装插件接口
     * 
     * @param path 插件APK存储路径
     * @return 若无错误，返回值为0，其他详见错误码
     */
    public final synchronized int installPlugin(String path) {
        com.baidu.bair.impl.bairplugin.manager.PluginManager pm = com.baidu.bair.impl.bairplugin.manager.PluginManager
                .getInstance();

        // A null or empty path returns -1 before any descriptor is read.
        if (path == null || path.length() <= 0) {
            return -1;
        }

        // 安装插件操作
        PluginDescriptor descriptor = pm.readDescriptor(path);
        // -3 when no descriptor could be read from the path.
        if (descriptor == null) {
            return -3;
        }

        // A plugin that currently has a connection, that is, one that has been launched, is not
        // reinstalled and yields -5.
        if (isPluginLoaded(descriptor.pluginName)) {
            return -5;
        }

        // If an enabled copy exists, only a strictly higher parsed version replaces it, and the
        // old copy is uninstalled first; an equal or lower version returns -4 and changes nothing.
        PluginDescriptor reg = pm.getEnabledPlugin(descriptor.pluginName);
        if (reg != null) {
            int descriptorVersion = VersionUtil
                    .parseVersion(descriptor.pluginVersion);
            int regVersion = VersionUtil.parseVersion(reg.pluginVersion);

            if (descriptorVersion > regVersion) {
                pm.uninstallPlugin(reg.pluginName);
            } else {
                return -4;
            }
        }

        // -2 when the manager-package install reports failure; by then any older enabled copy has
        // already been uninstalled above.
        boolean installed = pm.installPlugin(path, descriptor);
        if (installed == false) {
            return -2;
        }

        return 0;
    }

    /**
     * 卸载插件接口
     * 
     * @param pluginName 插件名
     * @return 若无错误，返回值为0，其他详见错误码
     */
    public final synchronized int uninstallPlugin(String pluginName) {
        com.baidu.bair.impl.bairplugin.manager.PluginManager pm = com.baidu.bair.impl.bairplugin.manager.PluginManager
                .getInstance();

        // Result codes: -1 for a null name, -3 while the plugin is launched, -2 when no enabled
        // plugin has that name, -4 when the uninstall itself fails.
        if (pluginName == null) {
            return -1;
        }

        if (isPluginLoaded(pluginName)) {
            return -3;
        }

        PluginDescriptor descriptor = pm.getEnabledPlugin(pluginName);
        if (descriptor == null) {
            return -2;
        }

        boolean uninstalled = pm.uninstallPlugin(pluginName);
        if (uninstalled == false) {
            return -4;
        }

        return 0;
    }

    /**
     * 启动插件接口，该接口将根据插件简名启动相应的插件。
     * 
     * @param shortName 插件简名
     * @return 若无错误，返回值为0，其他详见错误码
     */
    public final synchronized int launchPlugin(String shortName) {
        if (application == null) {
            return -1;
        }

        // 插件已启动时直接返回
        if (isPluginLoaded(shortName)) {
            return 0;
        }

        // 检测资源及服务启动情况
        if (connections.size() >= PluginClassNames.pluginServices.length) {
            return -2;
        }

        PluginDescriptor descriptor = com.baidu.bair.impl.bairplugin.manager.PluginManager
                .getInstance().getEnabledPlugin(shortName);
        if (descriptor == null) {
            return -3;
        }

        // The descriptor's label is the class name of the activity the service will start, so an
        // empty label is rejected with -4.
        String launchClassName = descriptor.label;
        if (launchClassName == null || launchClassName.length() <= 0) {
            return -4;
        }

        String serviceClassName = null;

        // 找到数组中尚未启动的服务类名
        String[] servicesClassName = PluginClassNames.pluginServices;
        // First-fit scan; the same -4 code is returned below if every name is already taken.
        for (String s : servicesClassName) {
            if (isServiceInUse(s) == false) {
                serviceClassName = s;
                break;
            }
        }

        if (serviceClassName == null) {
            return -4;
        }

        // 将插件连接对象加入manager管理器中
        PluginConnection connection = new PluginConnection(application,
                descriptor);
        // Recorded before the service starts so that isServiceInUse and isPluginLoaded already
        // count this slot on the next call.
        connections.put(shortName, connection);

        // 记录该插件所使用的服务类名
        connection.serviceClassName = serviceClassName;

        // 启动对应的插件服务
        Intent runService = new Intent();
        // The service class is resolved within the host application's own package.
        runService.setClassName(connection.application.getPackageName(),
                serviceClassName);

        // 将插件描述对象PluginDescriptor传入Service类中进行解析和启动
        Bundle bundle = new Bundle();
        // The key "PluginDescriptor" must match the one PluginServiceBase.onStartCommand reads.
        bundle.putSerializable("PluginDescriptor", connection.descriptor);

        runService.putExtras(bundle);
        // startService delivers the descriptor to onStartCommand, while bindService with
        // BIND_AUTO_CREATE makes PluginServiceConnection receive the IPluginService binder.
        connection.application.startService(runService);
        connection.application.bindService(runService, connection.connection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);

        return 0;
    }

    /**
     * 关闭插件进程接口，该接口用于手动关闭所启动的插件进程。 若当前插件未启动，调用此方法时，将返回-1
     * 
     * @param shortName 插件简名
     * @return 若无错误，返回值为0，其他详见错误码
     */
    public final synchronized int killPlugin(String shortName) {
        // Returns -1 for an unknown name and 0 otherwise, even when the binder has not arrived yet
        // and no exit is sent.
        PluginConnection connection = (PluginConnection) this.connections
                .get(shortName);

        if (connection == null) {
            return -1;
        } else {
            if (connection.application != null
                    && connection.serviceClassName != null
                    && connection.pluginService != null) {
                try {
                    // The entry stays in connections here; it is removed through forgetConnection
                    // once PluginServiceConnection sees the service disconnect.
                    connection.pluginService.exit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;

    }

    /**
     * Called from PluginServiceBase.onStartCommand in the process running the plugin service, so
     * it registers the received descriptor with that process's manager-package singleton.
     */
    public final synchronized void storeDescriptor(PluginDescriptor descriptor) {
        if (descriptor != null) {
            com.baidu.bair.impl.bairplugin.manager.PluginManager.getInstance()
                    .registerPlugin(descriptor);
        }
    }

    /**
     * Called from PluginServiceConnection.onServiceDisconnected; removing the entry frees its
     * service class name for the next launch.
     */
    public final synchronized void forgetConnection(String shortName) {
        connections.remove(shortName);
    }

    public final synchronized void setProcessName(String processName) {
        this.processName = processName;
    }

    public final synchronized void registerService(String serviceName) {
        serviceNames.add(serviceName);
        // The name is added to the list and put into the map with a null value.
        registeredServices.put(serviceName, null);
    }

    /**
     * 停止当前进程中所有正在运行的Service
     */
    static void killServices() {
        // Gets the current process's ActivityThread by reflection and calls stopSelf on every
        // Service in its mServices map; ExitHandler calls this just before the process exits.
        Object activityThread = ReflectionUtil.invokeStaticMethod(
                "android.app.ActivityThread", "currentActivityThread");
        if (activityThread != null) {
            for (Service service : (Collection<Service>) ((Map) ReflectionUtil
                    .getFieldValue(activityThread,
                            "android.app.ActivityThread", "mServices"))
                    .values()) {
                service.stopSelf();
            }
        }
    }

    private boolean isPluginLoaded(String shortName) {
        // True as soon as launchPlugin has recorded a connection, even before the service is
        // bound.
        return (PluginConnection) this.connections.get(shortName) != null;
    }

    /**
     * 判断该服务类名是否已被某个插件连接占用
     */
    private boolean isServiceInUse(String serviceClassName) {
        // A linear scan over connections, whose size is bounded by the service pool.
        for (Object value : connections.values()) {
            String used = ((PluginConnection) value).serviceClassName;
            if (used != null && used.equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }
}
