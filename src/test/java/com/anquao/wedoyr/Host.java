package com.anquao.wedoyr;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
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
     * the new application registered a receiver of the same class itself.
     */
    @SuppressWarnings("unchecked")
    private static void keepReceivers() {
        Instrumentation now = ShadowInstrumentation.getInstrumentation();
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
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        earlier = now;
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

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
