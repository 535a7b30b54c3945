/*
 * Connects the app to CoreService and turns numbered task requests into service intents, matching
 * each reply back by session id. init builds the single instance once, starts the service with
 * message 7 on a background task and binds to it; once connected, a what-1 message gives the
 * service a Messenger for IncomingHandler. Until the service answers with what 9, requests wait in
 * queue. After that, each request is stored in pendingRequests under its session id with a
 * 20-second timeout message. A what-4 reply or the timeout removes the entry, notifies the
 * listener and sends the next queued request, so queued work goes out one request at a time. A
 * service disconnect restarts and rebinds the service and sets state back to 0.
 */
package com.evtaro.desktoppet.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evtaro.bowerbird.CoreService;
import com.evtaro.desktoppet.data2.DeviceInfoCategories;
import com.evtaro.desktoppet.schedule.BundleCallback;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.trigger.TriggerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceBridge { /* private constructor - class only accessed as a singleton */

    private static   int            state  = 0; /* 1 once the service has reported that it is ready, else 0 */
    /**
     * Maps session id to PendingRequest for requests that were sent and not yet answered; an entry
     * leaves on reply, on timeout or through TaskHandle.cancel.
     */
    Map  pendingRequests;
    /**
     * PendingRequest objects waiting, oldest first, until the service is ready or a reply or
     * timeout lets the next one go.
     */
    List queue;
    private BundleCallback statsManager = StatusManager.getInstance();
    private static ServiceBridge   instance;
    private        Context         context;
    /**
     * Created on the thread that runs the constructor, so init must run on a thread with a Looper;
     * it handles both service replies and local timeouts.
     */
    private IncomingHandler handler;
    ServiceConn     connection;
    /**
     * Shared by every start call; each use overwrites its extras before sending.
     */
    private Intent serviceIntent;

    private ServiceBridge(final Context appContext) {
        context = appContext;
        pendingRequests = new HashMap();
        queue = new ArrayList();
        handler = new IncomingHandler();
    }

    /**
     * Only the first call has any effect; later calls return at once, whatever context they pass.
     */
    public static void init(Context context) {
        if (ServiceBridge.instance != null) {
            return;
        }

        ServiceBridge.instance = new ServiceBridge(context);
        if (ServiceBridge.state == 0) {
            ServiceBridge bridge = ServiceBridge.instance;
            if (state == 1)
                return;
            bridge.serviceIntent = new Intent(bridge.context, CoreService.class);
            // StartServiceTask reads only params[0]; the service is started from a background
            // thread, and the bind below follows.
            bridge.new StartServiceTask().execute(new Context[]{bridge.context, null, null});
            bridge.connection = bridge.new ServiceConn(bridge.handler);
            // Flag 1 is Context.BIND_AUTO_CREATE; the binder arrives in
            // ServiceConn.onServiceConnected.
            bridge.context.bindService(bridge.serviceIntent, bridge.connection, 1);
        }
    }

    /**
     * Null until init has run.
     */
    public static ServiceBridge getInstance() {
        return instance;
    }

    /**
     * Before the what-9 ready message, the request is queued and null is returned, so a queued
     * request has no handle to cancel; it is later sent through this same method.
     */
    public final TaskHandle request(int taskId, TaskListener listener) {
        if (state != 1) {
            this.queue.add(new PendingRequest(taskId, listener));
            return null;
        } else {
            // The session id is the current time in ms, moved on past a key still pending.
            long sessionId = System.currentTimeMillis();
            while (pendingRequests.containsKey(sessionId)) sessionId++;
            pendingRequests.put(sessionId, new PendingRequest(taskId, listener));
            // The timeout message carries the session id; if the reply arrives first, the entry is
            // already gone and the timeout does nothing.
            Message msg = Message.obtain();
            msg.what = 99;
            msg.getData().putLong("com.evtaro.bowerbird.sessionid", sessionId);
            handler.sendMessageDelayed(msg, 20000L);
            if (listener != null) {
                // onStart runs on the caller's thread before the service is asked to do anything.
                listener.onStart(taskId);
            }

            // taskId is 1-based: taskId 3 uses entry 2 of a newly built DeviceInfoCategories,
            // whose kind and id go into the intent.
            DeviceInfoCategories.Category cat = (DeviceInfoCategories.Category) new DeviceInfoCategories().categories.get(taskId - 1);
            serviceIntent.putExtra("com.evtaro.bowerbird.msg", cat.kind);
            serviceIntent.putExtra("com.evtaro.bowerbird.taskid", cat.id);
            serviceIntent.putExtra("com.evtaro.bowerbird.sessionid", sessionId);
            // serviceIntent is shared, so each request sends a copy of it as it stands now.
            context.startService(new Intent(serviceIntent));
            // The long session id is boxed to match the TaskHandle constructor.
            return new TaskHandle(sessionId);
        }
    }

    /**
     * For each sent request, onStart fires first, then exactly one of onData or onTimeout, unless
     * its handle was cancelled first.
     */
    public static abstract interface TaskListener {
        public abstract void onStart(int taskId);

        public abstract void onData(List data, int taskId);

        public abstract void onTimeout(int taskId);
    }

    /**
     * Routes timeouts into onData with a null list, so subclasses handle both outcomes in onData;
     * onTimeout is final.
     */
    public static abstract class DefaultTaskListener implements ServiceBridge.TaskListener {
        private int priority;
        private int index;

        public DefaultTaskListener() {
            super();
            this.priority = 3;
            this.index = 0;
        }

        @Override
        public final void onTimeout(int taskId) {
            this.onData(null, taskId);
        }
    }

    private final class ServiceConn implements ServiceConnection {
        private Handler   handler;
        private Messenger serviceMessenger;
        private Messenger replyMessenger;

        public ServiceConn(IncomingHandler handler) {
            super();
            this.handler = handler;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // On a reconnect the old messengers are dropped before new ones are made for the new
            // binder.
            if (this.serviceMessenger != null) {
                this.serviceMessenger = null;
                this.replyMessenger = null;
            }

            this.serviceMessenger = new Messenger(binder);
            this.replyMessenger = new Messenger(this.handler);
            // what 1 registers replyMessenger with the service, so its replies, including the
            // what-9 ready signal, arrive in IncomingHandler.
            Message message = Message.obtain(null, 1);
            message.replyTo = this.replyMessenger;

            try {
                this.serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
                (new StringBuilder("sendMessage() error: ")).append(e.getMessage());
            }

        }

        /**
         * Restarts the service and rebinds with this same connection; state 0 makes new requests
         * queue until another what 9 arrives, while pending requests keep their timeouts.
         */
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            (new StartServiceTask()).execute(new Context[]{ServiceBridge.this.context, null, null});
            ServiceBridge.this.context.bindService(ServiceBridge.this.serviceIntent, this, 1);
            state = 0;
        }
    }

    /**
     * Messages are handled one at a time on the handler's Looper thread.
     */
    private final class IncomingHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            PendingRequest request;
            Bundle data;
            long sessionid;
            switch (msg.what) {
                // Timeout for one session; it is ignored when that session was already answered or
                // cancelled.
                case 99:
                    data = msg.getData();
                    sessionid = data.getLong("com.evtaro.bowerbird.sessionid");
                    request = (PendingRequest) pendingRequests.get(sessionid);
                    if (request != null) {
                        // Result is overdue,
                        // notify listener and remove the pendingRequest
                        if (request.listener != null) {
                            request.listener.onTimeout(request.taskId);
                        }
                        pendingRequests.remove(sessionid);
                        // The next queued request is sent only when the timeout found a live
                        // entry.
                        if (queue.size() != 0) {
                            // Reads the head of the queue, then removes it; with state 1, request
                            // sends it instead of queuing it again.
                            request(((PendingRequest) queue.get(0)).taskId, ((PendingRequest) queue.get(0)).listener);
                            queue.remove(0);
                        }
                    }
                    break;

                case 4:
                    Bundle data1 = msg.getData();
                    // Reply payload: a parcelable list plus the session id and task id it answers.
                    ArrayList entities = data1.getParcelableArrayList("com.evtaro.bowerbird.bundle.parcelable");
                    assert entities != null;
                    long sessionId = data1.getLong("com.evtaro.bowerbird.sessionid");
                    int taskId = data1.getInt("com.evtaro.bowerbird.taskid");
                    PendingRequest pendingRequest = (PendingRequest) pendingRequests.get(sessionId);
                    if (pendingRequest != null) {
                        if (pendingRequest.listener != null) {
                            // The listener gets the task id from the reply, not the one stored
                            // with the request.
                            pendingRequest.listener.onData(entities, taskId);
                        }
                        pendingRequests.remove(sessionId);
                    }
                    // Unlike the timeout case, the queue advances even when no pending entry
                    // matched.
                    if (queue.size() != 0) {
                        request(((PendingRequest) queue.get(0)).taskId, ((PendingRequest) queue.get(0)).listener);
                        queue.remove(0);
                    }
                    break;
                case 5:
                    TriggerManager.getInstance().onTime(System.currentTimeMillis());
                    break;
                case 8:
                    if (statsManager != null) {
                        statsManager.onResult(msg.getData());
                    }
                    break;

                case 9:
                    // The service is ready; only the first queued request is sent here, and each
                    // later one follows the next reply or timeout.
                    state = 1;
                    if (queue.size() != 0) {
                        request(((PendingRequest) queue.get(0)).taskId, ((PendingRequest) queue.get(0)).listener);
                        queue.remove(0);
                    }
                 break;
            }
            // Every message, known or not, is also passed to the base Handler.
            super.handleMessage(msg);
        }
    }

    /**
     * Starts the service off the calling thread, with message 7 put into the shared intent.
     */
    private final class StartServiceTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            Context ctx = (Context) params[0];
            ServiceBridge.this.serviceIntent.putExtra("com.evtaro.bowerbird.msg", 7);
            ctx.startService(ServiceBridge.this.serviceIntent);
            return null;
        }
    }


    /**
     * Lets the caller cancel a sent request by its session id.
     */
    public final class TaskHandle { long sessionId;

        public TaskHandle(Long sessionId) {
            super();
            this.sessionId = sessionId;
        }

        /**
         * Once the entry is removed, neither onData nor onTimeout will be called; a late reply
         * still advances the queue, but the timeout no longer does.
         */
        public final void cancel() {
            ServiceBridge.getInstance().pendingRequests.remove(sessionId);
        }
    }

    /**
     * A task id and its listener, held either in queue or in pendingRequests.
     */
    public final class PendingRequest {
        public int          taskId;
        public TaskListener listener;

        public PendingRequest(int taskId, TaskListener listener) {
            super();
            this.taskId = taskId;
            this.listener = listener;
        }
    }
}
