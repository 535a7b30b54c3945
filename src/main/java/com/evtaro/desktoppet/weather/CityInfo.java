package com.evtaro.desktoppet.weather;

/**
 * A place in the city list: county, city and province with their weather codes.
 * Fields default to "" because callers test them with length().
 */
public class CityInfo {
    /**
     * county (district) name, the name shown for a place
     */
    public String county = "";
    /**
     * county code, the weather city_id
     */
    public String countyCode = "";
    /**
     * city name
     */
    public String city = "";
    /**
     * city code
     */
    public String cityCode = "";
    /**
     * province name
     */
    public String province = "";
    /**
     * province code
     */
    public String provinceCode = "";
}
