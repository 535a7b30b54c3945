/*
 * Keeps one WeatherService for the process. The first getService call creates a WeatherController
 * with its gid; every later call returns that instance and ignores its own gid.
 */
package com.evtaro.desktoppet.weather;

/**
 * Provider for weather information access controller
 */
public final class WeatherServiceProvider {
    /**
     * Singleton instance
     */
    private static WeatherService service = null;
    /**
     * thread lock for thread-safe
     */
    private static final Object lock = new Object();

    /**
     * get service
     *
     * @param gid id passed to the weather request
     * @return WeatherController an instance
     */
    public static WeatherService getService(String gid) {
        synchronized (lock) {
            if (service == null) {
                service = new WeatherController(gid);
            }
        }

        return service;
    }
}
