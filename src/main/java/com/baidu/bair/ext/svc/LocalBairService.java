/*
 * Android service whose binder is the shared BairServiceImpl built from the application context.
 * On creation it makes a LocalServiceHandler the BpcManager handler, so messages sent there run
 * Bootstrap.init.
 */
package com.baidu.bair.ext.svc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.bair.impl.svc.BairServiceImpl;
import com.baidu.bair.impl.svc.bpc.BpcManager;

public class LocalBairService extends Service {

    Context context;

    private Handler handler;

    @Override
    public IBinder onBind(final Intent intent) {
        return BairServiceImpl.getInstance(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because onBind and the handler both read context, and Android calls onCreate
        // first.
        context = this.getApplicationContext();

        handler = new LocalServiceHandler(this);
        BpcManager.getInstance().handler = this.handler;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY asks the system to restart the service after its process is killed.
        return START_STICKY;
    }
}
