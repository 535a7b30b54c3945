package com.evtaro.desktoppet.weather;

import java.util.List;

/**
 * Location information access controller
 */
public interface CityController {

    /**
     * @return the lastest information
     */
    CityInfo getCity();

    /**
     * set current city
     *
     * @param city
     * @param citySource
     */
    void setCity(CityInfo city, int citySource);

    /**
     * select city
     *
     * @param keyword
     * @return true for success, else false
     */
    boolean selectCity(String keyword);

    /**
     * search cities
     *
     * @param keyword
     * @return an ArrayList<CityInfo> object
     */
    List searchCities(String keyword);

    /**
     * check if location info is already have
     *
     * @return true for have, else false
     */
    boolean hasLocation();

    /**
     * get hot cities
     *
     * @return string array
     */
    String[] hotCities();

}
