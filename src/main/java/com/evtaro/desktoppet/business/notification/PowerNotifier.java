package com.evtaro.desktoppet.business.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.business.timer.TimerDispatcher;
import com.evtaro.desktoppet.schedule.NotifyListener;
import com.evtaro.desktoppet.schedule.RealtimeCache;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.util.ReportManager;
import com.anquao.wedoyr.R;

import java.util.ArrayList;

/**
 * Single ongoing notification showing battery, memory and storage state; refreshed from
 * RealtimeCache, from StatusManager events and from timer ticks.
 */
public final class PowerNotifier implements TimerDispatcher.TickListener, NotifyListener {
    private static PowerNotifier instance;
    private static final String[] powerTexts = {"电量良好", "电量不足"};
    private static final String[] memoryTexts = {"内存充足", "内存不足"};
    private static final String[] storageTexts = {"空间充足", "空间不足"};
    public Context context;
    private Handler handler;
    private NotificationCompat.Builder builder;
    private State state;
    public boolean refreshScheduled = false;
    private static int stage = 2;

    private PowerNotifier(Context context) {
        this.context = context;
        state = new State();
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_data_54_duxiaobai);
        // An ongoing notification (Notification.FLAG_ONGOING_EVENT): the user cannot swipe it away.
        builder.setOngoing(true);
    }

    /**
     * Only the first call creates the instance; getInstance returns null until init has run.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new PowerNotifier(context);
        }
    }

    public static PowerNotifier getInstance() {
        return instance;
    }

    /**
     * Rebuilds the whole RemoteViews each time and reposts it under notification id 1, replacing
     * the previous one.
     */
    final void refreshViews() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        State state2 = state;
        if (!state2.powerOk) {
            views.setTextColor(R.id.txt_notification_power_percentage, context.getResources().getColor(R.color.notification_alert));
            views.setTextColor(R.id.txt_notification_power_desc, context.getResources().getColor(R.color.notification_alert));
            views.setImageViewResource(R.id.img_notification_power, R.drawable.power2);
        } else {
            views.setTextColor(R.id.txt_notification_power_percentage, context.getResources().getColor(R.color.whiteTextColor));
            views.setTextColor(R.id.txt_notification_power_desc, context.getResources().getColor(R.color.whiteTextColor));
            views.setImageViewResource(R.id.img_notification_power, R.drawable.power1);
        }
        views.setTextViewText(R.id.txt_notification_power_percentage, state2.powerPercent + "%");
        views.setTextViewText(R.id.txt_notification_power_desc, state2.powerText);
        views.setOnClickPendingIntent(R.id.linear_power, buildContentIntent());
        if (!state2.memoryOk) {
            views.setTextColor(R.id.txt_notification_memory_percentage, context.getResources().getColor(R.color.notification_alert));
            views.setTextColor(R.id.txt_notification_memory_desc, context.getResources().getColor(R.color.notification_alert));
            views.setImageViewResource(R.id.img_notification_memory, R.drawable.dumbbell2);
        } else {
            views.setTextColor(R.id.txt_notification_memory_percentage, context.getResources().getColor(R.color.whiteTextColor));
            views.setTextColor(R.id.txt_notification_memory_desc, context.getResources().getColor(R.color.whiteTextColor));
            views.setImageViewResource(R.id.img_notification_memory, R.drawable.dumbbell1);
        }
        // Memory and storage percentages are stored as used share, so 100 minus the value shows
        // the free share; e.g. 70 used shows "30%".
        views.setTextViewText(R.id.txt_notification_memory_percentage, (100 - state2.memoryPercent) + "%");
        views.setTextViewText(R.id.txt_notification_memory_desc, state2.memoryText);
        views.setOnClickPendingIntent(R.id.linear_memory, buildContentIntent());
        if (!state2.storageOk) {
            views.setTextColor(R.id.txt_notification_storage_percentage, context.getResources().getColor(R.color.notification_alert));
            views.setTextColor(R.id.txt_notification_storag_desc, context.getResources().getColor(R.color.notification_alert));
            views.setImageViewResource(R.id.img_notification_storage, R.drawable.broom2);
        } else {
            views.setTextColor(R.id.txt_notification_storage_percentage, context.getResources().getColor(R.color.whiteTextColor));
            views.setTextColor(R.id.txt_notification_storag_desc, context.getResources().getColor(R.color.whiteTextColor));
            views.setImageViewResource(R.id.img_notification_storage, R.drawable.broom1);
        }
        views.setTextViewText(R.id.txt_notification_storage_percentage, (100 - state2.storagePercent) + "%");
        views.setTextViewText(R.id.txt_notification_storag_desc, state2.storageText);
        views.setOnClickPendingIntent(R.id.linear_storage, buildContentIntent());
        builder.setContent(views);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }

    /**
     * Must be called on a thread with a Looper, because the Handler created here is bound to it
     * and onTick posts through it.
     */
    public final void refresh() {
        if (handler == null) {
            handler = new Handler();
        }
        State state2 = state;
        RealtimeCache instance2 = RealtimeCache.getInstance();
        state2.powerPercent = instance2.getBatteryPercent();
        // Each gauge counts as OK at 20 percent or more available; e.g. 19 percent battery
        // switches to the alert colour and icon.
        state2.powerOk = state2.powerPercent >= 20;
        state2.powerText = state2.powerOk ? powerTexts[0] : powerTexts[1];
        // Status 2 and 5 override the level text with charging and fully charged labels.
        switch (RealtimeCache.getInstance().status) {
            case 2:
                state2.powerText = "充电中";
                break;
            case 5:
                state2.powerText = "充电完成";
                break;
        }
        state2.memoryTotal = instance2.memTotal;
        state2.memoryAvail = instance2.memAvail;
        state2.memoryPercent = 100 - instance2.getMemAvailPercent();
        state2.memoryOk = instance2.getMemAvailPercent() >= 20;
        state2.memoryText = state2.memoryOk ? memoryTexts[0] : memoryTexts[1];
        state2.charging = instance2.extraTotal != 0;
        state2.storagePercent = 100 - instance2.getStorageAvailPercent();
        state2.batteryAvail = instance2.storageAvail;
        state2.batteryTotal = instance2.storageTotal;
        state2.storageOk = 100 - state2.storagePercent >= 20;
        state2.storageText = state2.storageOk ? storageTexts[0] : storageTexts[1];
        refreshViews();
        // The timer is scheduled only once per instance even if refresh is called repeatedly.
        if (!refreshScheduled) {
            refreshScheduled = true;
            TimerDispatcher.instance.addListener(this, 500);
        }
        // Registers this instance as a listener on every call to refresh.
        StatusManager.getInstance().addListener(this);
        ReportManager.getInstance().reportLevel(3);
    }

    private PendingIntent buildContentIntent() {
        Intent intent = new Intent(context, SceneActivity.class);
        intent.putExtra("main_launch_type", 1);
        // Request code 0 and flags 0 give the same PendingIntent for all three tiles.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Event 1 and 9 carry battery data, 2 memory and 3 storage, each as the first ContentValues in
     * the list; an empty list returns without redrawing.
     */
    @Override
    public final void onNotify(int i, ArrayList arrayList) {
        boolean storageOk;
        boolean ok = true;
        switch (i) {
            case 1:
            case 9:
                if (arrayList.size() != 0) {
                    int intValue = ((ContentValues) arrayList.get(0)).getAsInteger("status").intValue();
                    int intValue2 = ((ContentValues) arrayList.get(0)).getAsInteger("scale").intValue();
                    int intValue3 = ((ContentValues) arrayList.get(0)).getAsInteger("level").intValue();
                    try {
                        // A scale of 0 throws ArithmeticException, which is swallowed and leaves
                        // the previous percentage in place.
                        state.powerPercent = (intValue3 * 100) / intValue2;
                    } catch (Exception unused) {
                    }
                    State state5 = state;
                    if (state5.powerPercent < 20) {
                        ok = false;
                    }
                    state5.powerOk = ok;
                    state.powerText = state.powerOk ? powerTexts[0] : powerTexts[1];
                    if (intValue == 2) {
                        state.powerText = "充电中";
                    }
                    if (intValue == 5) {
                        state.powerText = "充电完成";
                    }
                    StringBuilder sb = new StringBuilder("update the ongoing notification battery percentage, the new value is ");
                    sb.append(state.powerPercent);
                    break;
                } else {
                    return;
                }
            case 2:
                if (arrayList.size() != 0) {
                    long longValue = ((ContentValues) arrayList.get(0)).getAsLong("avail").longValue();
                    long longValue2 = ((ContentValues) arrayList.get(0)).getAsLong("total").longValue();
                    try {
                        // A total of 0 is swallowed the same way; avail and total are still
                        // stored. E.g. avail 2, total 8 gives 100 minus 25 = 75 used.
                        state.memoryPercent = 100 - ((int) ((100 * longValue) / longValue2));
                    } catch (Exception unused2) {
                    }
                    State state7 = state;
                    state7.memoryAvail = longValue;
                    state7.memoryTotal = longValue2;
                    if (100 - state.memoryPercent < 20) {
                        ok = false;
                    }
                    state7.memoryOk = ok;
                    state.memoryText = state.memoryOk ? memoryTexts[0] : memoryTexts[1];
                    StringBuilder sb2 = new StringBuilder("update the ongoing notification memory percentage, the new value is ");
                    sb2.append(state.memoryPercent);
                    break;
                } else {
                    return;
                }
            case 3:
                if (arrayList.size() != 0) {
                    long longValue3 = ((ContentValues) arrayList.get(0)).getAsLong("avail").longValue();
                    long longValue4 = ((ContentValues) arrayList.get(0)).getAsLong("total").longValue();
                    try {
                        state.storagePercent = 100 - ((int) ((100 * longValue3) / longValue4));
                    } catch (Exception unused3) {
                    }
                    state.batteryTotal = longValue4;
                    state.batteryAvail = longValue3;
                    State state9 = state;
                    // Unlike memory, the storage flag is computed into storageOk because ok may
                    // already be false from an earlier case only in theory; each case sets its own
                    // flag.
                    if (100 - state9.storagePercent < 20) {
                        storageOk = false;
                    } else {
                        storageOk = true;
                    }
                    state9.storageOk = storageOk;
                    state.storageText = state.storageOk ? storageTexts[0] : storageTexts[1];
                    StringBuilder sb3 = new StringBuilder("update the ongoing notification storage percentage, the new value is ");
                    sb3.append(state.storagePercent);
                    break;
                } else {
                    return;
                }
        }
        refreshViews();
    }

    @Override
    public final void onTick() {
        // Ticks may arrive off the main thread, so the redraw is posted to the handler made in
        // refresh; a tick before refresh would hit a null handler.
        handler.post(new RefreshTask(this));
    }

    private final class State {
        public long batteryAvail;
        public long batteryTotal;
        public boolean charging;
        public long memoryAvail;
        public long memoryTotal;
        public boolean memoryOk;
        public int memoryPercent;
        public boolean powerOk;
        public int powerPercent;
        public String storageText;
        public int storagePercent;
        public boolean storageOk;
        public String powerText;
        public String memoryText;

        private State() {
            this.charging = false;
        }
    }
}
