/*
 * Started and bound Android service that passes work to the Center singleton and relays results to
 * registered client Messengers. onCreate starts a HandlerThread whose IpcHandler backs one
 * Messenger; onBind returns that Messenger's binder, and the same Messenger goes with every intent
 * given to Center.dispatchIntent. onStartCommand maps an incoming message code to a Center code,
 * and only the first start command seen while Center.stopped is false dispatches a code-12
 * request. Clients register by sending what=1 with replyTo and get a what=9 reply; codes 4, 5 and
 * 8 are then sent on to every client, and any client whose send fails is dropped.
 */
package com.evtaro.bowerbird;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evtaro.bowerbird.center.Center;
import com.evtaro.bowerbird.center.CenterListener;
import com.evtaro.bowerbird.message.RequestMessage;
import com.evtaro.bowerbird.message.RequestSender;
import com.evtaro.bowerbird.task.system.SystemInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CoreService extends Service {

    /** 记录启动即时任务总次数 */
    private static long totalInstantResponses = 0;

    /**
     * Written on the main thread in onStartCommand and read on ipcThread in handleMessage;
     * volatile makes the latest start id visible across the two threads.
     */
    private volatile int lastStartId;

    private HandlerThread ipcThread;
    private IpcHandler ipcHandler;
    /**
     * Wraps ipcHandler, so anything sent through it is handled on ipcThread, never on the main
     * thread.
     */
    private Messenger messenger;

    /** 保存Client提供的Messenger */
    ArrayList clients = new ArrayList();

    @Override
    public void onCreate() {
        super.onCreate();
        Center center = Center.getInstance(this);

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        ipcThread = new HandlerThread("bowerbird_CoreServiceIpcThread");
        // start() must come before getLooper(), which returns null for a HandlerThread that is not
        // yet alive.
        ipcThread.start();
        ipcHandler = new IpcHandler(ipcThread.getLooper());
        messenger = new Messenger(ipcHandler);

        // Without a Center the service still answers IPC, but it registers no receiver and
        // dispatches nothing.
        if (null != center) {
            if (null == center.coreReceiver) {
                // create the receiver for screen on/off broadcasts
                center.coreReceiver = new CoreReceiver();
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            // Registered on center.context rather than on the service, so onDestroy must
            // unregister through that same context.
            center.context.registerReceiver(center.coreReceiver, filter);

            Intent intent = new Intent();
            // Center message code 7 is sent on create; onDestroy sends code 8 along the same path.
            intent.putExtra("com.evtaro.bowerbird.center.msg", 7);
            center.dispatchIntent(intent, messenger);
        }
    }

    @Override
    public void onDestroy() {
        Center center = Center.getInstance(this);
        if (null != center) {
            Intent intent = new Intent();
            intent.putExtra("com.evtaro.bowerbird.center.msg", 8);
            // Sent before ipcThread.quit() below, while the handler behind messenger still has a
            // running looper.
            center.dispatchIntent(intent, messenger);
            // unregister broadcast receiver
            if (null != center.coreReceiver) {
                center.context.unregisterReceiver(center.coreReceiver);
                // Clearing the field makes the next onCreate build and register a fresh receiver,
                // and it keeps a repeated onDestroy from unregistering again, which would throw
                // IllegalArgumentException.
                center.coreReceiver = null;
            }
        }

        // quit() drops any messages still queued; after this, messages sent to messenger are no
        // longer handled.
        ipcThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        new StringBuilder("onStartCommand() flag:").append(flag).append(" startid:").append(startId);
        lastStartId = startId;
        super.onStartCommand(intent, flag, startId);

        // release wakelock
        String subtrigger = "3";
        // Unlike onCreate this passes no context; if the result is null, the whole block is
        // skipped and only START_STICKY is returned.
        Center center = Center.getInstance(null);
        // With START_STICKY the system can restart the service with a null intent, which skips all
        // dispatching here.
        if (null != center && null != intent) {
            // note the trigger mode!
            if (1 == 
                intent.getIntExtra("com.evtaro.bowerbird.trigger", 2)) {
                // Any exception, including releasing a lock that is not held or a null wakeLock,
                // is caught so the start command still goes on.
                try {
                    center.wakeLock.release();
                } catch (Exception e) {
                    new StringBuilder("onStartCommand() releaseWakeLock exception").append(e);
                }
            } else {
                subtrigger = "2";
            }

            // Maps message 3 to Center code 5, 6 to 2 and 7 to 6, each time adding startId and
            // dispatching the incoming intent with its own extras; a missing code reads as 0 and,
            // like any other value, dispatches nothing here.
            switch (intent.getIntExtra("com.evtaro.bowerbird.msg", 0)) {
            case 3:
                intent.putExtra("com.evtaro.bowerbird.center.msg",
                        5);
                intent.putExtra("com.evtaro.bowerbird.center.startid", startId);
                center.dispatchIntent(intent, messenger);
                break;
            case 6:
                intent.putExtra("com.evtaro.bowerbird.center.msg",
                        2);
                intent.putExtra("com.evtaro.bowerbird.center.startid", startId);
                center.dispatchIntent(intent, messenger);
                break;
            case 7:
                intent.putExtra("com.evtaro.bowerbird.center.msg",
                        6);
                intent.putExtra("com.evtaro.bowerbird.center.startid", startId);
                center.dispatchIntent(intent, messenger);
                break;
            default:
                break;
            }

            // oldValue ends up as stopped's previous value and stopped always ends true; for
            // example, if stopped was false, oldValue is false and the code-12 request below is
            // sent once.
            boolean oldValue = false;
            if (center.stopped) {
                oldValue = true;
            } else {
                oldValue = center.stopped;
                center.stopped = true;
            }

            if (!oldValue) {
                // only on the first start command: send the periodic request
                Intent untriggerRequest = new Intent();
                // A new intent is built instead of reusing the incoming one, so it carries only
                // these four extras.
                untriggerRequest.putExtra("com.evtaro.bowerbird.center.msg", 12);
                untriggerRequest.putExtra("com.evtaro.bowerbird.center.startid", startId);
                untriggerRequest.putExtra("com.evtaro.bowerbird.center.1", 4000);
                untriggerRequest.putExtra("com.evtaro.bowerbird.center.2", subtrigger);
                center.dispatchIntent(untriggerRequest, messenger);
            }
        }

        // Asks the system to recreate the service after it is killed, which leads to the
        // null-intent case handled above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so messenger is set here.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Center center = Center.getInstance(this);
        if (null != center && center.state != Center.State.NONE) {
           // when memory low, stat device available memory
           if (TRIM_MEMORY_COMPLETE == level) { // process is among the first to be killed
              long freeRAM = SystemInfo.getAvailableMemory(center.context);
              RequestMessage request = new RequestMessage(204);
              request.put("ram_left_over", freeRAM);
              // The date uses the device's default time zone and locale.
              request.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
              RequestSender.RequestSenderHolder.getInstance().send(request, new CenterListener(center));
           }
        }
    }

    /**
     * Handler of incoming messages from clients.
     */
    final class IpcHandler extends Handler {

        public IpcHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Runs on ipcThread one message at a time, which is what lets clients go
            // unsynchronized.
            int msgType = msg.what;
            new StringBuilder("handleMessage() msg.what:").append(msg.what);

            switch (msgType) {
            // A null replyTo is ignored; the client is added before the what=9 reply and removed
            // again if that send fails.
            case 1: {
              if (null != msg.replyTo) {
                  clients.add(msg.replyTo);
                  try {
                      Message response = Message.obtain();
                      response.what = 9;
                      msg.replyTo.send(response);
                  } catch (RemoteException e) {
                      new StringBuilder("Send register response message exception!").append(e);
                      // the client hangs on, remove it from list clients
                      clients.remove(msg.replyTo);
                  }
              }
              break;
            }
            case 2: {
                // Messengers are equal when they wrap the same binder, so this matches the
                // registered entry and removes only its first occurrence; an unknown client is a
                // no-op.
                clients.remove(msg.replyTo); // remove the unregistered client
                break;
            }
            case 4: {
                // 前台服务任务响应的通知
                ++totalInstantResponses;
                new StringBuilder("handleMessage() MSG_INSTANT_TASK_REQ:startid:")
                 .append(msg.arg1).append(" lastid:")
                 .append(lastStartId)
                 .append(" TotalInstantResponseCounter:")
                 .append(totalInstantResponses);
                Bundle extra = msg.getData();
                // Walks backwards so that clients.remove(i) on a failed send does not shift the
                // indices still to be visited; since i is an int, this is remove by position, not
                // remove by object.
                for (int i = clients.size() - 1; i >= 0; --i) {

                    Message instantResp = Message.obtain();
                    instantResp.what = 4;
                    instantResp.setData(extra);
                    try {
                        ((Messenger)clients.get(i)).send(instantResp);
                        
                        // 无论该任务启动是否成功，都更新状态
                        Message notification = Message.obtain();
                        // If the what=4 send succeeds but this one fails, that client has already
                        // received 4 and is still removed.
                        notification.what = 8;
                        notification.setData(extra);
                        ((Messenger)clients.get(i)).send(notification);
                    } catch (RemoteException e) {
                        new StringBuilder("Send instant response message exception!").append(e);
                        // the client hangs on, remove it from list clients
                        clients.remove(i);
                    }
                }
                break;
            }
            case 5: {
                new StringBuilder("handleMessage() MSG_COMMON_TASK_NF: startid:")
                 .append(msg.arg1).append(" lastid:")
                 .append(lastStartId);
                // Each client gets a bare what=5 message with no data.
                for (int i = clients.size() - 1; i >= 0; --i) {

                    Message instantResp = Message.obtain();
                    instantResp.what = 5;
                    try {
                        ((Messenger)clients.get(i)).send(instantResp);
                    } catch (RemoteException e) {
                        new StringBuilder("Send common notification message exception!").append(e);
                        // the client hangs on, remove it from list clients
                        clients.remove(i);
                    }
                }
                break;
            }
            case 8:{
                new StringBuilder("handleMessage() MSG_TASK_STATE_NOTIFICATION:startid:")
                 .append(msg.arg1).append(" lastid:")
                 .append(lastStartId);
                Bundle extra = msg.getData();
                // Relays the sender's Bundle to every client, removing any client whose send
                // fails, in the same backward order as case 4.
                for (int i = clients.size() - 1; i >= 0; --i) {
                    
                    Message notification = Message.obtain();
                    notification.what = 8;
                    notification.setData(extra);
                    try {
                        ((Messenger)clients.get(i)).send(notification);
                    } catch (RemoteException e) {
                        new StringBuilder("Send instant response message exception!").append(e);
                        // the client hangs on, remove it from list clients
                        clients.remove(i);
                    }
                }
            }
            // Codes not listed here reach the base Handler implementation, which does nothing with
            // them.
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }
}
