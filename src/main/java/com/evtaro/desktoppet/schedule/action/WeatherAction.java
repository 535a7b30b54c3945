/*
 * Show callback that picks a weather action id from the current weather client data, passes it to
 * the request's onWeather, then starts progress on mission 7 if that mission is active and not
 * done. reportWeather throttles reports through a static timestamp shared by all instances.
 */
package com.evtaro.desktoppet.schedule.action;

import android.os.SystemClock;

import com.evtaro.desktoppet.business.mission.Mission;
import com.evtaro.desktoppet.schedule.ShowCallback;
import com.evtaro.desktoppet.util.ReportManager;
import com.evtaro.desktoppet.weather.ClientFactory;
import com.evtaro.desktoppet.weather.WeatherInfoStore;

public final class WeatherAction  implements ShowCallback
{
  /**
   * Elapsed-realtime of the last report; starting at 0 means the first call reports only once
   * uptime exceeds 60000 ms.
   */
  private static volatile long lastReportTime = 0L;

  @Override
  public void onShow(ShowRequest showInfo)
  {
    int id = getWeatherId();
    new StringBuilder("WeatherAction::actionStart: will call OnWeather, actioin id is ").append(id).append(" ...");
    showInfo.request.onWeather(id);
    triggerMission();
  }

  public static void triggerMission()
  {
    Mission mission = Mission.getMission(7);
    if ((mission != null) && (!mission.isDone()) && (mission.isActive()))
      mission.startProgressThread();
  }

  // 24 when it rains, 23 when it is hot, otherwise 22
  public static int getWeatherId()
  {
    new ClientFactory();
    WeatherInfoStore e = ClientFactory.getClient();
    String weathDesc = e.getWeatherDesc();
    if (weathDesc.contains("雨")){
    	return 24;
    }else if (e.getLowTemp() > 25){
    	return 23;
    }else{
    	return 22;
    }
  }

  public static void reportWeather(int action, int level)
  {
    long now = SystemClock.elapsedRealtime();
    // At most one report per 60-second window, and calls inside the window are dropped rather than
    // queued.
    if (now - lastReportTime > 60000L)
    {
      ReportManager.getInstance().report(action, 2, "1", String.valueOf(level), "2", "0");
      lastReportTime = now;
    }
  }
}
