/*
 * Hands out one shared CityControllerImp under both of its interfaces. Whichever getter runs first
 * creates it with its context; later calls ignore their context and return that same instance.
 * Creation happens under a lock, so concurrent first calls build only one.
 */
package com.evtaro.desktoppet.weather;

import android.content.Context;

/**
 * Provider for weather information access controller
 */
public final class CityControllers {
    /**
     * Singleton instance
     */
    private static CityControllerImp instance = null;

    /**
     * thread lock for thread-safe
     */
    private static final Object lock = new Object();

    /**
     * get controller
     *
     * @param context
     * @return CityControllerImp an instance
     */
    public static CityController getCityController(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new CityControllerImp(context);
            }
        }
        return instance;
    }

  /**
     * get controller
     *
     * @param context
     * @return CityControllerImp an instance
     */
    public static CityLocationUpdater getCityLocationUpdater(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new CityControllerImp(context);
            }
        }
        return instance;
    }


}
