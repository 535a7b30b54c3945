/*
 * Serves the last saved weather from default shared preferences through the WeatherInfo getters.
 * The constructor builds a WeatherCache that reads every value once, under keys such as
 * weather_desc, high_temp and update_date. The getters return those cached fields, so they reflect
 * preferences as they stood when this store was created. Later writes to preferences are not seen
 * until a new store is built.
 */
package com.evtaro.desktoppet.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * weather information read from shared preferences
 */
public final class WeatherInfoStore implements WeatherInfo {
    /**
     * cache for weather information
     */
    public WeatherCache cache;

    /**
     * constructor
     */
    WeatherInfoStore(Context context) {
        // cache is public and its fields are writable, so code holding this store can change what
        // the getters return without touching preferences.
        cache = new WeatherCache(context);
    }

    @Override
    public final int getHighTemp() {
        return cache.highTemp;
    }

    @Override
    public final int getLowTemp() {
        return cache.lowTemp;
    }

    @Override
    public final int getTemperature() {
        return cache.temperature;
    }

    @Override
    public final String getWeatherDesc() {
        return cache.weatherDesc;
    }

    @Override
    public final String getWind() {
        return cache.wind;
    }

    @Override
    public final String getWindForce() {
        return cache.windForce;
    }

    @Override
    public final String getAirQuality() {
        return cache.airQuality;
    }

    @Override
    public final String getUpdateDate() {
        return cache.updateDate;
    }

    @Override
    public final String getClothDesc() {
        return cache.extra;
    }

    /**
     * Cache for weather information
     */
    public final class WeatherCache {
        /**
         * Highest temperature
         */
        public int highTemp;
        /**
         * Lowest temperature
         */
        public int lowTemp;
        /**
         * temperature
         */
        public int temperature;
        /**
         * weather description data
         */
        public String weatherDesc = "";
        /**
         * wind description
         */
        public String wind;
        /**
         * wind force description
         */
        public String windForce;
        /**
         * cloth description
         */
        public String clothDesc = "";
        /**
         * air quality description
         */
        public String airQuality = "";
        /**
         * extra information
         */
        public String extra = "";
        /**
         * last update date time
         */
        public String updateDate = "";
        /**
         * shared preference object
         */
        public SharedPreferences prefs;
        /**
         * shared preference editor
         */
        public SharedPreferences.Editor editor;

        /**
         * constructor
         *
         * @param context
         */
        public WeatherCache(Context context) {
            // Missing keys default to 0 for the three temperatures and to empty strings for all
            // text, so a fresh install reports 0 degrees and blank descriptions rather than
            // failing.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            weatherDesc = prefs.getString("weather_desc", "");
            temperature = prefs.getInt("temperature", 0);
            highTemp = prefs.getInt("high_temp", 0);
            lowTemp = prefs.getInt("low_temp", 0);
            wind = prefs.getString("wind", "");
            windForce = prefs.getString("wind_force", "");
            clothDesc = prefs.getString("cloth_desc", "");
            airQuality = prefs.getString("air_quality", "");
            extra = prefs.getString("extra", "");
            updateDate = prefs.getString("update_date", "");
        }
    }
}
