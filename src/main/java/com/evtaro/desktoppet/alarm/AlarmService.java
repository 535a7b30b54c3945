/*
 * Handles events that arrive as start commands and dispatches on a string extra. After boot it
 * starts the floating-window service. On the hourly alarm it sends usage reports and may request
 * weather. On unlock it may play a pending status to show weather. Creating the service schedules
 * the hourly alarm through AlarmScheduler. A successful weather request goes to
 * WeatherAlarmCallback, which records the success time and restarts this service with a
 * screen-state intent so the weather can be shown at once.
 */
package com.evtaro.desktoppet.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evtaro.desktoppet.business.FloatWindow.FloatWindowService;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.schedule.StatusManager;
import com.evtaro.desktoppet.util.ReportManager;
import com.evtaro.desktoppet.util.Utils;
import com.evtaro.desktoppet.weather.CityController;
import com.evtaro.desktoppet.weather.CityControllers;
import com.evtaro.desktoppet.weather.CityInfo;
import com.evtaro.desktoppet.weather.WeatherManager;
import com.evtaro.desktoppet.weather.WeatherService;
import com.evtaro.desktoppet.weather.WeatherServiceProvider;

import java.util.Calendar;

/**
 * Service driven by intents whose "com.evtaro.desktoppet.alarm.key" extra names the event:
 * boot, hourly alarm or screen state.
 */
public class AlarmService extends Service {

    /**
     * Bound to the WeatherManager singleton on the first start command. WeatherAlarmCallback also
     * reads it to record a successful request.
     */
    WeatherManager alarmState;

    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (alarmState == null) {
            alarmState = WeatherManager.getInstance(this);
        }
        if (intent != null) {
            String type = intent.getStringExtra("com.evtaro.desktoppet.alarm.key");
            switch (type) {
                case "android.intent.action.BOOT_COMPLETED":
                    Intent floatWindowService = new Intent(this, FloatWindowService.class);
                    startService(floatWindowService);
                    break;
                case "com.evtaro.desktoppet.alarm.ACTION_O_CLOCK_ALARM":
                    break;
                case "com.evtaro.desktoppet.alarm.ACTION_ONE_HOUR_ALARM":
                    ReportManager.getInstance().reportClickFloatWindow(this);
                    ReportManager.getInstance().reportMainPageBayWindow(this);
                    ReportManager.getInstance().reportLevel(4);
                    // Weather is fetched only when the account has skill 3.
                    if (AccountManager.getInstance().hasSkill(3)) {
                        boolean canRequest = false;
                        WeatherManager manager = alarmState;
                        Calendar now = Calendar.getInstance();
                        Calendar lastRequest = Calendar.getInstance();
                        lastRequest.setTimeInMillis(manager.lastSuccessTime);
                        int hour = now.get(Calendar.HOUR_OF_DAY);
                        // weather is only requested between 3 and 6 o'clock and between 16 and 19 o'clock
                        if (hour >= 3 && hour < 6 || hour >= 16 && hour < 19) {
                            int lastHour = lastRequest.get(Calendar.HOUR_OF_DAY);
                            int hoursSinceLast = hour - lastHour;
                            boolean sameDay = Utils.isSameDay(now.getTimeInMillis(), manager.lastSuccessTime);
                            new StringBuilder("canRequest: is same day: ").append(sameDay).append(", last request hour: ")
                                    .append(lastHour);
                            // A request goes out if the last success was on another day, or at
                            // least three hours earlier by hour of day, or if the difference is
                            // negative. Example: now 17 and last success at 15 on the same day
                            // gives 2, so no request. A last success at 4 gives 13, so it
                            // requests.
                            if (!sameDay || hoursSinceLast >= 3 || hoursSinceLast < 0) {
                                canRequest = true;
                            }
                        }
                        if (canRequest) {
                            WeatherServiceProvider dxbWeatherService1 = new WeatherServiceProvider();
                            // The service implementation is chosen by the account's cid.
                            WeatherService dxbWeatherService = dxbWeatherService1.getService(AccountManager.getInstance().getCid());
                            CityControllers cityControllers1 = new CityControllers();
                            CityController cityController = cityControllers1.getCityController(getApplicationContext());
                            CityInfo city = cityController.getCity();
                            // The request is made only when the resolved city has a city or a
                            // county name.
                            if (city.city.length() != 0 || city.county.length() != 0) {
                                dxbWeatherService.request(cityController.getCity(), new WeatherAlarmCallback(this));
                            }
                        }
                    }
                    break;
                case "com.evtaro.desktoppet.screen.ACTION_SCREEN_STATE":
                    String screenState = intent.getStringExtra("com.evtaro.desktoppet.screen.key");
                    // Only the user-present value leads to a display. WeatherAlarmCallback sends
                    // an empty value while the screen is locked, so nothing is shown then.
                    if (screenState.equals(Intent.ACTION_USER_PRESENT)) {
                        StatusManager.getInstance();
                        if (StatusManager.getViewState().canAddStatus()) {
                            if (alarmState.shouldShowWeather()) {
                                // The status view must accept a status and weather must be due
                                // before a pending status is played. recordShow runs only when one
                                // was actually played.
                                if (StatusManager.getInstance().playPendingStatus()) {
                                    alarmState.recordShow();
                                }
                            }
                        }
                    }
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init must come before scheduling. Each onCreate registers the repeating alarm again.
        AlarmScheduler.getInstance().init(this);
        AlarmScheduler.getInstance().scheduleHourlyAlarm();
    }

}
