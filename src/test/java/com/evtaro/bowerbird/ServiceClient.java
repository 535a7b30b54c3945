package com.evtaro.bowerbird;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import com.anquao.wedoyr.Host;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/** A client of CoreService as desktoppet's ServiceBridge is one: it starts it (msg 7), binds it and registers (what 1). */
final class ServiceClient {
    static final String MSG = "com.evtaro.bowerbird.msg";
    static final String TASKID = "com.evtaro.bowerbird.taskid";
    static final String SESSIONID = "com.evtaro.bowerbird.sessionid";
    static final String ROWS = "com.evtaro.bowerbird.bundle.parcelable";

    final Application app = RuntimeEnvironment.getApplication();
    final List<Message> received = new ArrayList<>();
    final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
        }
    });

    ServiceClient() {
        start(new Intent().putExtra(MSG, 7));
        app.bindService(new Intent(app, CoreService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Message hello = Message.obtain(null, 1);
                hello.replyTo = replyTo;
                try {
                    new Messenger(binder).send(hello);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        await(9, 1);
    }

    void start(Intent extras) {
        app.startService(new Intent(extras).setClass(app, CoreService.class));
    }

    int count(int what) {
        int n = 0;
        for (Message m : received) {
            n += m.what == what ? 1 : 0;
        }
        return n;
    }

    /** Waits until the client has had n messages of the kind; returns the last. */
    Message await(int what, int n) {
        assertTrue("no reply " + what, Host.runUntil(() -> count(what) >= n, Duration.ofSeconds(60)));
        Message last = null;
        for (Message m : received) {
            last = m.what == what ? m : last;
        }
        return last;
    }

    /** Rows of a table through the provider, as desktoppet reads them. */
    int rows(String table, String selection, String... args) {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.evtaro.bowerbird.provider/" + table),
                null, selection, args, null)) {
            return c.getCount();
        }
    }
}
