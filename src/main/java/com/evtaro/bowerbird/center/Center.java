package com.evtaro.bowerbird.center;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;

import com.evtaro.bowerbird.CoreReceiver;
import com.evtaro.bowerbird.cloudcontrol.CloudControlLocal;
import com.evtaro.bowerbird.cloudcontrol.ConfigManager;
import com.evtaro.bowerbird.cloudcontrol.GlobalConfig.GlobalConfigInfo;
import com.evtaro.bowerbird.cloudcontrol.TaskConfigDao;
import com.evtaro.bowerbird.cloudcontrol.TaskConfigDao.TaskConfigInfo;
import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.task.BaseTask;
import com.evtaro.bowerbird.task.BatteryTaskMonitor;
import com.evtaro.bowerbird.task.TaskMonitor;
import com.evtaro.bowerbird.task.TaskProxy;
import com.evtaro.bowerbird.task.TaskProxyFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The dispatcher behind CoreService, CoreReceiver and DataColProvider. Every request comes in
 * through dispatchIntent as an intent whose extra "com.evtaro.bowerbird.center.msg" names the work
 * (7 service created: start the monitor tasks; 8 service destroyed: stop them; 6 start: schedule
 * the sample alarm; 2 sample alarm: a round of common tasks; 5 instant task; 10/11 screen on/off:
 * switch the alarm frequency; 12 first round: common tasks and the cloud-control query) and is
 * done in order on the center's own worker thread, because tasks block (BatteryTask waits for a
 * broadcast, AppSpaceTask for package-size callbacks).
 */
public final class Center {

    public enum State {
        /** no sampling round under way */
        NONE,
        /** a round of common tasks is running; sample alarms are dropped meanwhile */
        CommonRunning
    }

    private static final String EXTRA_MSG = "com.evtaro.bowerbird.center.msg";
    private static final String EXTRA_STARTID = "com.evtaro.bowerbird.center.startid";
    private static final String EXTRA_DELAY = "com.evtaro.bowerbird.center.1";
    private static final String EXTRA_INTERACTIVE = "com.evtaro.bowerbird.center.interactivefreq";
    private static final String ACTION_SAMPLE_ALARM = "com.evtaro.bowerbird.center.ACTION_SAMPLE_ALARM";
    private static final String ACTION_SAMPLE_ALARM_IA = "com.evtaro.bowerbird.center.ACTION_SAMPLE_ALARM_IA";

    private static Center instance = null;

    public Context context;
    /** The screen on/off receiver that CoreService registers while it runs. */
    public BroadcastReceiver coreReceiver;
    /** Taken by the receiver for each service start it makes; released by the start command. */
    public PowerManager.WakeLock wakeLock;
    /** Set by CoreService once the first start command has asked for the first round. */
    public volatile boolean stopped = false;
    /** Set by the receiver once it has started the service for an action of its own. */
    public volatile boolean started = false;
    public volatile State state = State.NONE;

    private Handler worker;
    private List monitors = new ArrayList();
    private boolean alarmScheduled = false;
    private boolean interactive = false;

    private Center(Context context) {
        this.context = context.getApplicationContext();
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bowerbird:center");
        HandlerThread thread = new HandlerThread("bowerbird_CenterThread");
        thread.start();
        worker = new WorkHandler(thread.getLooper());
    }

    /**
     * The first call with a context creates the center; a null context only returns the existing
     * one, or null.
     */
    public static synchronized Center getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new Center(context);
        }
        return instance;
    }

    /**
     * Queues the intent for the worker thread. Replies (task data what 4, round done what 5,
     * monitor status what 8) go to the messenger. Message 12 waits the delay given in
     * "com.evtaro.bowerbird.center.1" (ms).
     */
    public void dispatchIntent(Intent intent, Messenger messenger) {
        int code = intent.getIntExtra(EXTRA_MSG, 0);
        new StringBuilder("dispatchIntent() msg:").append(code);
        Message message = worker.obtainMessage(code, intent);
        message.replyTo = messenger;
        if (code == 12) {
            worker.sendMessageDelayed(message, intent.getIntExtra(EXTRA_DELAY, 0));
        } else {
            worker.sendMessage(message);
        }
    }

    private final class WorkHandler extends Handler {

        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            // The database helper is created by the first call that passes a context; the tasks
            // and ConfigManager reach it without one.
            BowerDatabase.getDatabase(context, true);
            switch (msg.what) {
            case 7:
                // Monitors report to the messenger of the service that is running now.
                startMonitors(msg.replyTo);
                break;
            case 8:
                stopMonitors();
                // the next service's first start command asks for a first round again
                stopped = false;
                break;
            case 6:
                if (!alarmScheduled) {
                    interactive = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
                    scheduleSampleAlarm();
                }
                break;
            case 2:
                runCommonTasks(intent, msg.replyTo);
                break;
            case 5:
                runInstantTask(intent, msg.replyTo);
                break;
            case 10:
                switchAlarmFrequency(true);
                break;
            case 11:
                switchAlarmFrequency(false);
                break;
            case 12:
                runCommonTasks(intent, msg.replyTo);
                if (loadGlobalConfig().switchState == 1) {
                    new CloudControlLocal().start(context);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Runs each switched-on common task (taskattribute 1) of TaskConfig whose interval is due,
     * then tells the messenger (what 5, arg1 = start id).
     */
    private void runCommonTasks(Intent intent, Messenger messenger) {
        state = State.CommonRunning;
        try {
            GlobalConfigInfo global = loadGlobalConfig();
            // the receiver marks the screen-on alarm, which samples at the special frequency
            long runFrequency = (intent.getBooleanExtra(EXTRA_INTERACTIVE, false)
                    ? global.frequencySpecial : global.frequencyGlobal) * 1000L;
            long sampleTime = System.currentTimeMillis();
            ArrayList<TaskConfigInfo> tasks = new ArrayList<TaskConfigInfo>();
            ConfigManager.queryAllCommonTasks(tasks);
            for (TaskConfigInfo info : tasks) {
                if (info.switchState != 1) {
                    continue;
                }
                TaskProxy proxy = TaskProxyFactory.createTask(toBundle(info, runFrequency));
                Intent runIntent = new Intent();
                runIntent.putExtra("RunType", 1);
                runIntent.putExtra("DataSource", 1);
                runIntent.putExtra("RunFrequency", runFrequency);
                runIntent.putExtra("SampleTime", sampleTime);
                String status = proxy.run(newRequest(runIntent, messenger));
                new StringBuilder("runCommonTasks() taskid:").append(info.taskId).append(" status:").append(status);
            }
        } finally {
            state = State.NONE;
        }
        if (messenger != null) {
            Message done = Message.obtain(null, 5);
            done.arg1 = intent.getIntExtra(EXTRA_STARTID, 0);
            try {
                messenger.send(done);
            } catch (RemoteException e) {
                new StringBuilder("runCommonTasks() send exception: ").append(e);
            }
        }
    }

    /**
     * Runs the task named by "com.evtaro.bowerbird.taskid" at once; the task sends its rows to the
     * messenger (what 4) with the request's session id.
     */
    private void runInstantTask(Intent intent, Messenger messenger) {
        int taskId = intent.getIntExtra("com.evtaro.bowerbird.taskid", 0);
        TaskConfigInfo info = new TaskConfigInfo();
        if (!TaskConfigDao.queryTaskConfig(taskId, info)) {
            info.taskId = taskId;
            info.taskType = 0;
        }
        TaskProxy proxy = TaskProxyFactory.createTask(toBundle(info, loadGlobalConfig().frequencyGlobal * 1000L));
        Intent runIntent = new Intent(intent);
        // RunType and DataSource 1 would take the interval-checked periodic path.
        runIntent.putExtra("RunType", 2);
        runIntent.putExtra("DataSource", 2);
        String status = proxy.run(newRequest(runIntent, messenger));
        new StringBuilder("runInstantTask() taskid:").append(taskId).append(" status:").append(status);
    }

    /** Starts the switched-on monitor tasks (taskattribute 2) once. */
    private void startMonitors(Messenger messenger) {
        if (!monitors.isEmpty()) {
            return;
        }
        ArrayList<TaskConfigInfo> tasks = new ArrayList<TaskConfigInfo>();
        ConfigManager.queryAllMonitorTasks(tasks);
        for (TaskConfigInfo info : tasks) {
            if (info.switchState != 1) {
                continue;
            }
            TaskMonitor monitor = null;
            if (9 == info.taskId) {
                monitor = new BatteryTaskMonitor();
            }
            if (monitor != null && monitor.init(newRequest(new Intent(), messenger))) {
                monitors.add(monitor);
            }
        }
    }

    private void stopMonitors() {
        for (Object monitor : monitors) {
            ((TaskMonitor) monitor).unit();
        }
        monitors.clear();
    }

    private void switchAlarmFrequency(boolean screenOn) {
        if (interactive == screenOn) {
            return;
        }
        interactive = screenOn;
        if (alarmScheduled) {
            scheduleSampleAlarm();
        }
    }

    /**
     * One repeating sample alarm to CoreReceiver: ACTION_SAMPLE_ALARM_IA every frequencySpecial
     * seconds while the screen is on, ACTION_SAMPLE_ALARM every frequencyGlobal seconds while it
     * is off.
     */
    private void scheduleSampleAlarm() {
        GlobalConfigInfo global = loadGlobalConfig();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent normal = alarmIntent(ACTION_SAMPLE_ALARM);
        PendingIntent interactiveAlarm = alarmIntent(ACTION_SAMPLE_ALARM_IA);
        long periodMs;
        if (interactive) {
            alarmManager.cancel(normal);
            periodMs = global.frequencySpecial * 1000L;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + periodMs, periodMs, interactiveAlarm);
        } else {
            alarmManager.cancel(interactiveAlarm);
            periodMs = global.frequencyGlobal * 1000L;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + periodMs, periodMs, normal);
        }
        alarmScheduled = true;
    }

    private PendingIntent alarmIntent(String action) {
        Intent intent = new Intent(action);
        intent.setClass(context, CoreReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** GlobalConfig's row; the seed values (300 s, 30 s, switch on) while there is none. */
    private GlobalConfigInfo loadGlobalConfig() {
        GlobalConfigInfo global = new GlobalConfigInfo();
        global.switchState = 1;
        global.frequencyGlobal = 300;
        global.frequencySpecial = 30;
        ConfigManager.queryGlobalConfig(global);
        return global;
    }

    /** The config bundle that TaskProxy reads. */
    private static Bundle toBundle(TaskConfigInfo info, long frequencyGlobalMs) {
        Bundle data = new Bundle();
        data.putInt("taskid", info.taskId);
        data.putInt("tasktype", info.taskType);
        data.putInt("frequency", info.frequency);
        data.putLong("frequencyGlobal", frequencyGlobalMs);
        data.putLong("lastExectime", info.lastExecTime);
        data.putString("cleanStrategy", info.cleanStrategy);
        data.putString("path", info.path);
        data.putString("md5", info.md5);
        return data;
    }

    /** No callback: tasks then finish within run, and TaskProxy clears its running flag. */
    private BaseTask.TaskRequest newRequest(Intent intent, Messenger messenger) {
        BaseTask.TaskRequest request = new BaseTask.TaskRequest();
        request.context = context;
        request.intent = intent;
        request.messenger = messenger;
        request.callback = null;
        return request;
    }
}
