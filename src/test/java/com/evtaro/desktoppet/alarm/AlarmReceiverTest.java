package com.evtaro.desktoppet.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.anquao.wedoyr.server.WeatherServer;
import com.evtaro.desktoppet.Jobs;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.business.FloatWindow.FloatWindowService;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.weather.CityControllers;
import com.evtaro.desktoppet.weather.WeatherManager;
import java.time.Duration;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hourly alarm and boot reach AlarmService through AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zone = TimeZone.getDefault();

    @Before
    public void withTheWeatherSkill() throws Exception {
        Jobs.quietPet();
        AccountManager.getInstance().roleSkill = new AccountManager.RoleSkill(0, "0#0_3");
        // the process keeps the first test's AlarmManager; the host fires the alarms of this test's
        Jobs.reset(AlarmScheduler.class, "instance");
        AlarmScheduler.getInstance().init(app);
        AlarmScheduler.getInstance().scheduleHourlyAlarm();
        WeatherServer.start().put("101020100", "晴", 18, 27, 25, "东风2级", "短袖", 30);
        CityControllers.getCityController(app).selectCity("上海");
    }

    @After
    public void restore() {
        Jobs.quietPet();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TimeZone.setDefault(zone);
    }

    @Test
    public void bootStartsTheOverlayAndTheHourlyAlarmOnlyFetchesInItsHours() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent alarm = started(AlarmService.class);
        assertEquals(Intent.ACTION_BOOT_COMPLETED, alarm.getStringExtra("com.evtaro.desktoppet.alarm.key"));
        Host.service(alarm.getComponent(), alarm).onStartCommand(alarm, 0, 1);
        started(FloatWindowService.class);

        zone = Jobs.localHour(12);
        int asked = WeatherServer.start().asked.size();
        Host.fireAlarms(Duration.ofMinutes(1), "com.evtaro.desktoppet.alarm.ACTION_ONE_HOUR_ALARM");
        Host.run(Duration.ofMillis(500));
        Jobs.reported(100, "\"tag\":\"4\""); // the hourly report
        assertEquals(asked, WeatherServer.start().asked.size());
    }

    @Test
    public void weatherFetchedWhileLockedShowsOnUnlock() {
        zone = Jobs.localHour(17);
        Activity scene = Robolectric.buildActivity(SceneActivity.class).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        int asked = WeatherServer.start().asked.size();
        long fetched = WeatherManager.getInstance(app).lastSuccessTime;
        Host.fireAlarms(Duration.ofMinutes(1), "com.evtaro.desktoppet.alarm.ACTION_ONE_HOUR_ALARM");
        Jobs.until(() -> WeatherManager.getInstance(app).lastSuccessTime > fetched, 10);
        Host.run(Duration.ofMillis(300));
        TextView temperature = scene.findViewById(R.id.txt_weather_temperature);
        assertEquals(asked + 1, WeatherServer.start().asked.size());
        assertEquals("", temperature.getText().toString());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.untilPet(() -> temperature.getText().length() > 0, 10);
        assertEquals("18~27℃", temperature.getText().toString());
    }

    private static Intent started(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertTrue(service.getName(), intent != null);
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
