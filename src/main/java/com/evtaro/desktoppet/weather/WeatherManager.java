/*
 * Decides whether weather should be shown and whether the last successful fetch is still fresh,
 * persisting the last show time and last success time in default SharedPreferences. The day is
 * split into a daytime period (hours 6 to 18) and night. shouldShowWeather is true when the
 * current period differs from that of the last recorded show and the data is fresh. Listeners are
 * notified on a new background thread: at construction only if the stored data is fresh, and after
 * every successful request unconditionally.
 */
package com.evtaro.desktoppet.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evtaro.desktoppet.business.setting2.ActionSetDirtyFlag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class WeatherManager {

  /**
   * The interface that receives weather updates.
   *
   */
  public interface WeatherListener {
    void onUpdate();
  }

  private final class NotifyTask implements Runnable {
    private boolean forceNotify = false;

    NotifyTask(boolean forceNotify) {
      this.forceNotify = forceNotify;
    }

    @Override
    public final void run() {
      if (forceNotify || isWeatherStillValid()) {
        for (WeatherListener listener : (List<WeatherListener>) listeners) {
          listener.onUpdate();
        }
      }
    }
  }

  private static final int MORNING_START = 6;

  private static final int SUNSET_START = 16;

  private static final int NIGHT_START = 19;

  private static volatile WeatherManager instance = null;

  private static final Object lock = new Object();

  public static WeatherManager getInstance(Context context) {
    // Double-checked locking on a volatile field; the context is used only by the call that
    // creates the instance.
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new WeatherManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * The current application preferences.
   */
  private SharedPreferences prefs;

  /**
   * The time when last weather request success.
   */
  public long lastSuccessTime;

  /**
   * The hour when weather was last shown.
   */
  private int lastShowHour;

  /**
   * The date when last weather show.
   */
  private String lastShowDate = "";

  private SharedPreferences.Editor editor;

  /**
   * The weather listeners should be called when weather changes.
   */
  private List listeners = new ArrayList();

  private WeatherManager(Context context) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    lastShowHour = prefs.getInt("weather_last_show_hour", 0);
    lastShowDate = prefs.getString("weather_last_show_date", "");
    lastSuccessTime = prefs.getLong("weather_last_request_success", 0);
    // ActionSetDirtyFlag is the only listener ever added.
    listeners.add(ActionSetDirtyFlag.getInstance());
    // With nothing stored, lastSuccessTime is 0, its year differs from the current one, and no
    // listener is called.
    notifyListeners(false);
  }

  public final synchronized void recordShow() {
    Calendar calendar = Calendar.getInstance();
    this.lastShowHour = calendar.get(Calendar.HOUR_OF_DAY);
    this.lastShowDate = formatDate(calendar);
    editor = prefs.edit();
    editor.putInt("weather_last_show_hour", lastShowHour);
    editor.putString("weather_last_show_date", lastShowDate);
    editor.apply();
  }

  public final boolean shouldShowWeather() {
    Calendar calendar = Calendar.getInstance();
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    String date = formatDate(calendar);
    boolean scene = false;
    boolean weathernotOutOfTime = isWeatherStillValid();
    // lastShowHour is 0 when nothing is stored, so the first daytime call takes the daytime
    // branch. Last shown at 22, now 8: true by the daytime branch. Last shown at 10, now 20: true
    // by the night branch. Last shown at 9, now 15: false.
    if (!date.equals(lastShowDate) && hour - this.lastShowHour > 24) {
      scene = true;
    } else if (hour >= MORNING_START && hour < NIGHT_START
        && (this.lastShowHour < MORNING_START || this.lastShowHour >= NIGHT_START)) {
      scene = true;
    } else if ((hour >= NIGHT_START || hour < MORNING_START)
        && this.lastShowHour < NIGHT_START
        && this.lastShowHour >= MORNING_START) {
      scene = true;
    }
    return scene && weathernotOutOfTime;
  }

  private boolean isWeatherStillValid() {
    boolean weathernotOutOfTime = false;
    Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    calendar.setTimeInMillis(lastSuccessTime);
    int lastYear = calendar.get(Calendar.YEAR);
    int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
    int lastHour = calendar.get(Calendar.HOUR_OF_DAY);
    new StringBuilder("weatherNotOutOfTime: current hour:").append(currentHour)
        .append(", last request hour:").append(lastHour);
    if (currentYear == lastYear) {
      if (currentDay == lastDay) {
        // Same day: fresh before hour 19, or at any hour if the success came at hour 16 or later.
        // Success at 9, now 20 is stale; success at 17, now 22 is fresh.
        if (currentHour < NIGHT_START || lastHour >= SUNSET_START) {
          weathernotOutOfTime = true;
        }
      }
      else if (currentDay == lastDay + 1 && currentHour < MORNING_START && lastHour >= SUNSET_START) {
        // Next day: fresh only before hour 6 and only if the previous day's success came at hour
        // 16 or later, for example success at 17, now 5.
        weathernotOutOfTime = true;
      }
    }
    return weathernotOutOfTime;
  }

  public final synchronized void recordRequestSuccess() {
    lastSuccessTime = System.currentTimeMillis();
    editor = prefs.edit();
    editor.putLong("weather_last_request_success", lastSuccessTime);
    editor.apply();
    // Forces notification, skipping the freshness test.
    notifyListeners(true);
  }

  private static String formatDate(Calendar calendar) {
    // The month is zero-based (0-11).
    return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-"
        + calendar.get(Calendar.DAY_OF_MONTH);
  }

  private void notifyListeners(boolean forceNotify) {
    // Notifies the listeners on a background thread.
    new Thread(new NotifyTask(forceNotify)).start();
  }

}
