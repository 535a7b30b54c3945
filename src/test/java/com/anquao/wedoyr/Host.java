package com.anquao.wedoyr;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part that Robolectric leaves out: a service the app starts is created once and gets
 * each start command. Bound services Robolectric creates itself (robolectric.bindRealServices, set in
 * the pom); a started service and a bound one of the same class are the same instance, as on Android.
 */
public final class Host {
    private static int startId;
    private static Instrumentation earlier;

    private Host() {
    }

    /** Runs the main looper for the given time, delivering the services the app starts. */
    public static void run(Duration time) {
        runUntil(() -> false, time);
    }

    /** Runs as run() does until the condition holds or the time is up; returns the condition. */
    public static boolean runUntil(BooleanSupplier done, Duration limit) {
        keepReceivers();
        long end = System.currentTimeMillis() + limit.toMillis();
        do {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            deliverStartedServices();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
        } while (System.currentTimeMillis() < end);
        return done.getAsBoolean();
    }

    /** Runs what is due on the main looper, delivering the services the app starts, until nothing is left. */
    public static void idle() {
        keepReceivers();
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (deliverStartedServices());
    }

    /**
     * Moves the clock on by the given time and fires the app's alarms for the given broadcast action
     * (all, for null) that have fallen due, as the system's alarm service does (a repeating alarm is
     * set again for its next time), then runs what they start.
     */
    public static void fireAlarms(Duration time, String action) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(manager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            boolean due = alarm.getTriggerAtMs() <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
            if (due && (action == null || alarm.operation != null
                    && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))) {
                alarms.fireAlarm(alarm);
            }
        }
        idle();
    }

    /**
     * The app's process outlives a test, Robolectric's registry of broadcast receivers does not: the
     * receivers the app registered in an earlier test (held by its singletons) stay registered, unless
     * the new application registered a receiver of the same class itself; likewise its services. The
     * device keeps its sticky battery state. Runs before each test (BeforeApp) and in idle/run, so call
     * Host.idle() before a step that sends such a broadcast.
     */
    @SuppressWarnings("unchecked")
    static void keepReceivers() {
        Instrumentation now = ShadowInstrumentation.getInstrumentation();
        if (now == null) {
            return;
        }
        if (earlier != null && earlier != now) {
            try {
                List<ShadowApplication.Wrapper> before =
                        (List<ShadowApplication.Wrapper>) field(Shadow.extract(earlier), "registeredReceivers");
                List<ShadowApplication.Wrapper> current =
                        (List<ShadowApplication.Wrapper>) field(Shadow.extract(now), "registeredReceivers");
                synchronized (current) {
                    Set<Class<?>> fresh = new HashSet<>();
                    current.forEach(w -> fresh.add(w.broadcastReceiver.getClass()));
                    for (ShadowApplication.Wrapper kept : before) {
                        if (!fresh.contains(kept.broadcastReceiver.getClass())) {
                            current.add(kept);
                        }
                    }
                }
                keepServices(earlier, now);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        if (earlier != now && app != null) {
            // the device's battery state, which Android always holds as a sticky broadcast
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                    .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        }
        earlier = now;
    }

    /**
     * Likewise the services it runs: a service started or bound in an earlier test is still the
     * running one (the app's singletons hold their connections and messengers).
     */
    @SuppressWarnings("unchecked")
    private static void keepServices(Instrumentation before, Instrumentation now) throws ReflectiveOperationException {
        Object was = field(Shadow.extract(before), "realBoundServices");
        Object is = field(Shadow.extract(now), "realBoundServices");
        Map<ComponentName, Object> current = (Map<ComponentName, Object>) field(is, "records");
        synchronized (is) {
            ((Map<ComponentName, Object>) field(was, "records")).forEach(current::putIfAbsent);
        }
    }

    private static boolean deliverStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        boolean delivered = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            service(component, intent).onStartCommand(intent, 0, ++startId);
            delivered = true;
        }
        return delivered;
    }

    /** The running instance of the app's service, created when there is none. */
    @SuppressWarnings("unchecked")
    public static Service service(ComponentName component, Intent intent) {
        try {
            Object bound = field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            Map<ComponentName, Object> records = (Map<ComponentName, Object>) field(bound, "records");
            synchronized (bound) {
                Object record = records.get(component);
                if (record == null) {
                    Class<?> type = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord");
                    Constructor<?> create = type.getDeclaredConstructor(ComponentName.class);
                    create.setAccessible(true);
                    record = create.newInstance(component);
                    records.put(component, record);
                }
                Field service = record.getClass().getDeclaredField("service");
                service.setAccessible(true);
                if (service.get(record) == null) {
                    Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                    service.set(record, Robolectric.buildService(cls, intent).create().get());
                }
                return (Service) service.get(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A receiver the app's process registered in an earlier test (say, a background task that waits
     * for a broadcast across the end of a test) may still be unregistered in a later one, as on a
     * device. Registered in robolectric.properties.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ContextShadow extends ShadowContextImpl {
        @Implementation
        @Override
        @SuppressWarnings("unchecked")
        protected void unregisterReceiver(BroadcastReceiver receiver) {
            try {
                super.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                try {
                    List<ShadowApplication.Wrapper> before = earlier == null ? null
                            : (List<ShadowApplication.Wrapper>) field(Shadow.extract(earlier), "registeredReceivers");
                    if (before == null || !before.removeIf(w -> w.broadcastReceiver == receiver)) {
                        throw e;
                    }
                } catch (ReflectiveOperationException reflection) {
                    throw new IllegalStateException(reflection);
                }
            }
        }
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * The device's per-process memory figures, which Robolectric leaves null: the private dirty
     * pages of each process whose /proc/<pid>/smaps_rollup can be read, 0 for the others (as
     * Android answers for processes the caller may not see). A test class that samples the running
     * apps names it in its @Config(shadows = ...); unlike a device's, this machine's /proc shows every
     * process, one report record each.
     */
    @Implements(ActivityManager.class)
    public static class ActivityManagerShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                try {
                    for (String line : Files.readAllLines(Paths.get("/proc/" + pids[i] + "/smaps_rollup"))) {
                        if (line.startsWith("Private_Dirty:")) {
                            infos[i].otherPrivateDirty += Integer.parseInt(line.replaceAll("\\D", ""));
                        }
                    }
                } catch (Exception e) {
                    // not readable: 0
                }
            }
            return infos;
        }
    }
}
