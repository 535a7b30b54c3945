package com.evtaro.desktoppet;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.StandInServer;
import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.util.ServiceBridge;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/**
 * What the pet's data-job tests share: the data service's bridge and worker, the pet's status
 * engine, the time of day, bounded waits.
 */
public final class Jobs {
    private Jobs() {
    }

    /** Waits until ServiceBridge is bound to CoreService and the service reported ready (message 9). */
    public static void bridgeReady() throws ReflectiveOperationException {
        Field state = ServiceBridge.class.getDeclaredField("state");
        state.setAccessible(true);
        until(() -> {
            try {
                return state.getInt(null) == 1;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 20);
    }

    /** ServiceBridge bound again, as at the start of the process: not ready yet, so requests queue. */
    public static void rebind() throws ReflectiveOperationException {
        set(ServiceBridge.class, "instance", null);
        set(ServiceBridge.class, "state", 0);
        ServiceBridge.init(RuntimeEnvironment.getApplication());
    }

    /** Asks the data service for one task's data, as the screens do, and waits for the answer. */
    public static List<?> request(int taskId) {
        List<Object> answer = new ArrayList<>();
        ServiceBridge.getInstance().request(taskId, new ServiceBridge.DefaultTaskListener() {
            @Override
            public void onStart(int id) {
            }

            @Override
            public void onData(List data, int id) {
                answer.add(data);
            }
        });
        until(() -> !answer.isEmpty(), 10);
        settle();
        return (List<?>) answer.get(0);
    }

    /**
     * Waits until the data service's worker has run its tasks to their end (BatteryTask waits for
     * its receiver a while after it answered): a task cut by the end of a test, when Robolectric
     * drops the receivers and databases, fails on the worker and ends the JVM.
     */
    public static void settle() {
        until(() -> !running("com.evtaro.bowerbird.task."), 20);
    }

    /** Waits until the SDK's server got a data report of that type holding the text. */
    public static void reported(int type, String text) {
        until(() -> StandInServer.start().reports.stream().anyMatch(report ->
                report.text().startsWith("{\"" + type + "\"") && report.text().contains(text)), 20);
    }

    /** Sets these static fields of the app's once-per-process singletons back to null. */
    public static void reset(Class<?> type, String... fields) throws ReflectiveOperationException {
        for (String name : fields) {
            set(type, name, null);
        }
    }

    /** Sets a static field of the app's, as a new process starts with it. */
    public static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Sets the default time zone so that the local hour is now the given one (the code reads the
     * hour of the wall clock); the test puts the zone back with TimeZone.setDefault.
     */
    public static TimeZone localHour(int hour) {
        TimeZone before = TimeZone.getDefault();
        long utcHour = System.currentTimeMillis() / 3600_000L % 24;
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour - utcHour) * 3600_000L), "GMT" + (hour - utcHour)));
        return before;
    }

    /** Stores one battery sample as the data service's sampling does (table BatteryTask). */
    public static void batterySample(long time, int level, int status) {
        ContentValues row = new ContentValues();
        for (String column : new String[] {"health", "plugged", "voltage", "temperature", "firstUseTime",
                "endurance", "DataSource"}) {
            row.put(column, 0);
        }
        row.put("technology", "Li-ion");
        row.put("SampleTime", time);
        row.put("level", level);
        row.put("scale", 100);
        row.put("status", status);
        BowerDatabase.replace("BatteryTask", null, row);
    }

    /**
     * As until, for what the pet shows. While the condition does not hold, the status the pet plays
     * is ended once a second (as a tap on the pet does) and the pet counts as ready, as its own state
     * timer makes it: statuses queued ahead of the awaited one pass, and a pet left by an earlier
     * test (whose timer went with that test's looper) holds nothing up.
     */
    public static void untilPet(BooleanSupplier condition, int seconds) {
        long[] tapped = {System.currentTimeMillis()};
        until(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            StatusManager.getInstance().setReady(true);
            if (System.currentTimeMillis() - tapped[0] > 1000) {
                StatusManager.getInstance().finishCurrentStatus();
                tapped[0] = System.currentTimeMillis();
            }
            return false;
        }, seconds);
    }

    /**
     * Ends what the pet plays until the status engine is idle. A status still playing when a test
     * ends holds its thread, and Robolectric's reset of that thread's looper then runs later and
     * drops the next test's statuses.
     */
    public static void quietPet() {
        until(() -> {
            StatusManager.getInstance().setReady(true);
            StatusManager.getInstance().finishCurrentStatus();
            return StatusManager.getInstance().getStatusCountInQueue() == 0
                    && !running("com.evtaro.desktoppet.schedule.StatusManager$PriorityHandler");
        }, 10);
    }

    /** Whether some thread is now running code of a class whose name starts so. */
    private static boolean running(String classPrefix) {
        return Thread.getAllStackTraces().values().stream().anyMatch(frames -> Arrays.stream(frames)
                .anyMatch(frame -> frame.getClassName().startsWith(classPrefix)));
    }

    /** Runs the host until the condition holds; fails after the given seconds. */
    public static void until(BooleanSupplier condition, int seconds) {
        assertTrue("timed out", Host.runUntil(condition, Duration.ofSeconds(seconds)));
    }
}
