package com.evtaro.desktoppet.weather;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.anquao.wedoyr.server.WeatherServer;
import com.evtaro.desktoppet.Jobs;
import com.evtaro.desktoppet.business.Bay.SceneActivity;
import com.evtaro.desktoppet.config.AccountManager;
import java.time.Duration;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the weather skill, the chosen city's weather comes from the service into the pet's bubble. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    @Before
    public void fivePmWithTheWeatherSkill() {
        Jobs.quietPet();
        zone = Jobs.localHour(17);
        AccountManager.getInstance().roleSkill = new AccountManager.RoleSkill(0, "0#0_3");
    }

    @After
    public void restore() {
        Jobs.quietPet();
        TimeZone.setDefault(zone);
    }

    @Test
    public void chosenCitysWeatherReachesThePetsBubble() {
        WeatherServer weather = WeatherServer.start();
        weather.put("101010200", "小雨", 12, 20, 15, "北风3级", "穿外套", 40);
        CityControllers.getCityController(app).selectCity("海淀");
        Activity scene = Robolectric.buildActivity(SceneActivity.class).setup().get();

        Host.fireAlarms(Duration.ofMinutes(1), "com.evtaro.desktoppet.alarm.ACTION_ONE_HOUR_ALARM");
        TextView temperature = scene.findViewById(R.id.txt_weather_temperature);
        Jobs.untilPet(() -> temperature.getText().length() > 0, 10);
        assertEquals("12~20℃", temperature.getText().toString());
        assertEquals("小雨", text(scene, R.id.txt_weather_desc));
        assertEquals("今", text(scene, R.id.txt_today_or_tommorrow));
        assertEquals("101010200", weather.asked.get(weather.asked.size() - 1));
        assertEquals(20, ClientFactory.getClient().getHighTemp());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
