/*
 * Base service for a launched plugin. The first start command that carries extras reads the
 * PluginDescriptor sent by launchPlugin, registers it through storeDescriptor and starts the
 * activity named by the descriptor's label. Its binder implements IPluginService, and an exit call
 * posts a message to the main looper that stops every service in the process and then ends the
 * process.
 */
package com.baidu.bair.impl.bairplugin.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.baidu.bair.aidl.IPluginService;
import com.baidu.bair.impl.bairplugin.model.PluginDescriptor;

/**
 * 
 * 类说明：BairPlugin服务基类
 * 
 */
public class PluginServiceBase extends Service {
    /**
     * Guards onStartCommand so only the first start that carries extras launches the activity;
     * later starts do nothing.
     */
    protected boolean started;

    protected IPluginService binder = new ServiceBinder();

    public IBinder onBind(Intent intent) {
        return this.binder.asBinder();
    }

    public void onCreate() {
        super.onCreate();
    }

    /**
     * 启动插件Service
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();

        // A start without extras neither launches anything nor sets the flag, so a later start
        // with extras still can.
        if (started == false && bundle != null) {
            started = true;

            // 获取插件描述对象
            PluginDescriptor descriptor = (PluginDescriptor) bundle
                    .getSerializable("PluginDescriptor");
            if (descriptor != null) {
                PluginManager.getInstance().storeDescriptor(descriptor);

                // 启动插件
                String launchClassName = descriptor.label;
                if (launchClassName != null) {
                    Intent runIntent = new Intent();
                    runIntent.setClassName(this.getApplicationContext(),
                            launchClassName);
                    // NEW_TASK is required because the activity is started from an application
                    // context rather than from an activity.
                    runIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    this.getApplicationContext().startActivity(runIntent);
                }
            }
        }

        super.onStartCommand(intent, flags, startId);
        // NOT_STICKY means the service is not recreated after its process is killed, so a killed
        // plugin stays down until launched again.
        return Service.START_NOT_STICKY;// 进程被杀死后不再被系统重新启动
    }

    protected final class ServiceBinder extends IPluginService.Stub {
        @Override
        public final void exit() throws RemoteException {
            // exit runs on a binder thread, so the shutdown is posted to a handler on the main
            // looper instead of being done here.
            ExitHandler handler = new ExitHandler(
                    getApplication().getMainLooper());
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * 用于接受插件退出消息的消息处理器
     */
    protected final class ExitHandler extends Handler {
        public ExitHandler(Looper looper) {
            super(looper);
        }

        public final void handleMessage(Message msg) {
            if (msg.what == 1001) {
                PluginManager.getInstance();
                // The process's services are stopped before System.exit(0) ends it; the host then
                // receives onServiceDisconnected.
                PluginManager.killServices();

                // 关闭当前进程
                System.exit(0);
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
