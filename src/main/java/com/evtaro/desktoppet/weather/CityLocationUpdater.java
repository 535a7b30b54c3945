package com.evtaro.desktoppet.weather;

/**
 * Location information access controller
 */
public interface CityLocationUpdater {
    /**
     * update the city by locating the device
     */
    void updateLocation();
}
