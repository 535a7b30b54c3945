/*
 * Android service that returns the shared BairServiceImpl as its binder. On creation it makes a
 * RemoteServiceHandler the BpcManager handler, so boot messages reach Bootstrap.init.
 */
package com.baidu.bair.ext.svc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.bair.impl.svc.BairServiceImpl;
import com.baidu.bair.impl.svc.bpc.BpcManager;

public class RemoteBairService extends Service  {

    Context context;

    private Handler handler;

    @Override
    public IBinder onBind(final Intent intent) {
        return BairServiceImpl.getInstance(this.context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();

        handler = new RemoteServiceHandler(this);
        // LocalBairService writes this same BpcManager field. If both services start in one
        // process, the one created last receives the messages.
        BpcManager.getInstance().handler = this.handler;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY asks the system to restart the service after its process is killed.
        return START_STICKY;
    }
}
