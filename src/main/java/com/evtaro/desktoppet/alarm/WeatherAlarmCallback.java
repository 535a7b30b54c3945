/*
 * Receives a successful weather result for AlarmService and copies its fields into the shared
 * weather cache, then saves them through the cache's preference editor. Next it records the
 * success time that the hourly check reads. It then sends AlarmService a screen-state intent so
 * the new weather can be shown at once if the screen is unlocked.
 */
package com.evtaro.desktoppet.alarm;

import android.content.Intent;

import com.evtaro.desktoppet.schedule.ScreenStateManager;
import com.evtaro.desktoppet.weather.ClientFactory;
import com.evtaro.desktoppet.weather.WeatherInfo;
import com.evtaro.desktoppet.weather.WeatherInfoStore;
import com.evtaro.desktoppet.weather.WeatherService;

final class WeatherAlarmCallback implements WeatherService.WeatherResultListener {
    private final AlarmService service;

    WeatherAlarmCallback(AlarmService service) {
        this.service = service;
    }

    @Override
    public final void onResult(WeatherInfo info) {
        new StringBuilder("requestWeather success: ").append(info.getWeatherDesc());
        ClientFactory clientFactory1 = new ClientFactory();
        ClientFactory clientFactory = clientFactory1;
        WeatherInfoStore client = clientFactory.getClient();
        WeatherInfoStore.WeatherCache snapshot = client.cache;
        // The in-memory cache fields are updated first, and then each one is written under its own
        // key.
        snapshot.weatherDesc = info.getWeatherDesc();
        snapshot.temperature = info.getTemperature();
        snapshot.highTemp = info.getHighTemp();
        snapshot.lowTemp = info.getLowTemp();
        snapshot.wind = info.getWind();
        snapshot.windForce = info.getWindForce();
        snapshot.airQuality = info.getAirQuality();
        // The clothing description is stored under the name extra.
        snapshot.extra = info.getClothDesc();
        snapshot.updateDate = info.getUpdateDate();
        snapshot.editor = snapshot.prefs.edit();
        snapshot.editor.putString("weather_desc", snapshot.weatherDesc);
        snapshot.editor.putInt("temperature", snapshot.temperature);
        snapshot.editor.putInt("high_temp", snapshot.highTemp);
        snapshot.editor.putInt("low_temp", snapshot.lowTemp);
        snapshot.editor.putString("wind", snapshot.wind);
        snapshot.editor.putString("wind_force", snapshot.windForce);
        snapshot.editor.putString("air_quality", snapshot.airQuality);
        snapshot.editor.putString("extra", snapshot.extra);
        snapshot.editor.putString("update_date", snapshot.updateDate);
        // apply writes all the puts above together.
        snapshot.editor.apply();
        // Marks the request as successful; the hourly throttle in AlarmService reads
        // lastSuccessTime.
        service.alarmState.recordRequestSuccess();
        Intent intent = new Intent(service, AlarmService.class);
        intent.putExtra("com.evtaro.desktoppet.alarm.key", "com.evtaro.desktoppet.screen.ACTION_SCREEN_STATE");
        ScreenStateManager instance = ScreenStateManager.getInstance();
        // Stays empty while the screen is locked. AlarmService treats that as no unlock, so no
        // weather is shown.
        String extra = "";
        // also do show after request success
        if (instance.isUnlocked()) {
            extra = Intent.ACTION_USER_PRESENT;
        }
        intent.putExtra("com.evtaro.desktoppet.screen.key", extra);
        service.startService(intent);
    }
}
