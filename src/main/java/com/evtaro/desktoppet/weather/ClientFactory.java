/*
 * Static factory for weather objects. createRequest wraps a version string in a WeatherParser, and
 * getClient builds WeatherInfoStore instances from the context stored by setContext, which MainApp
 * calls during startup.
 */
package com.evtaro.desktoppet.weather;

import android.content.Context;

public final class ClientFactory {

  private static WeatherInfoStore cachedClient;

  private static final Object lock = new Object();

  private static Context appContext = null;

  public static void setContext(Context context) {
    appContext = context;
  }

  public static WeatherInfo createRequest(String version) {
    return new WeatherParser(version);
  }

  public static WeatherInfoStore getClient() {
    synchronized (lock) {
      if (cachedClient == null) {
        cachedClient = new WeatherInfoStore(appContext);
      }
    }
    return new WeatherInfoStore(appContext);
  }

}
