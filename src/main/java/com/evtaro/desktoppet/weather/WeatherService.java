package com.evtaro.desktoppet.weather;

/**
 * weather information service interface
 */
public interface WeatherService {

    /**
     * request weather information
     *
     * @param city
     * @param callback
     */
    void request(CityInfo city, WeatherResultListener callback);

    /**
     * weather information request result listener
     */
    interface WeatherResultListener {
        /**
         * callback on returning weather information
         *
         * @param result
         */
        void onResult(WeatherInfo result);
    }
}
