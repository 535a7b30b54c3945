/*
 * Connects the activity to the bound service through a pair of Messengers. On connection it checks
 * the static taskListener, calls its onEmpty and wraps the binder as serviceMessenger. It then
 * sends a code 1 message whose replyTo is a clientMessenger over the static TaskHandler, so the
 * service can answer. The handler forwards the parcelable list in each code 4 reply to
 * taskListener.onData and ignores other codes.
 */
package com.evtaro.bowerbirdut.wind.task;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evtaro.bowerbirdut.wind.util.DataListener;

import java.util.ArrayList;

public class TaskConnection implements ServiceConnection {
    public Messenger serviceMessenger;
    private static Handler handler = new TaskHandler();

    public Messenger clientMessenger;
    /**
     * Static, so every connection and the shared handler report to whichever listener was assigned
     * last.
     */
    public static DataListener taskListener;

    private static String TAG = "TaskConnection";

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        if (taskListener == null) {
            // Connecting without a listener fails here, before any messenger exists.
            throw new UnsupportedOperationException("连接未初始化，请加入taskListener");
        }
        taskListener.onEmpty();
        serviceMessenger = new Messenger(service);

        clientMessenger = new Messenger(handler);
        //注册另一端Messenger
        Message message = Message.obtain(null, 1);
        message.replyTo = clientMessenger;
        try {
            serviceMessenger.send(message);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }

    private static final class TaskHandler extends Handler {

        private TaskHandler() {
        }

        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case 4:
                    //捕捉service返回的数据，并显示
                    final ArrayList<ContentValues> data = msg.getData().getParcelableArrayList("com.evtaro.bowerbird.bundle.parcelable");
                    assert data != null;
                    taskListener.onData(data);

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
