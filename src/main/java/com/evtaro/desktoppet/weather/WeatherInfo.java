package com.evtaro.desktoppet.weather;

/**
 * Weather information, parsed from the weather service (WeatherParser) or read back from
 * preferences (WeatherInfoStore)
 */
public interface WeatherInfo {

    int getHighTemp();

    int getLowTemp();

    int getTemperature();

    String getWeatherDesc();

    String getWind();

    String getWindForce();

    String getAirQuality();

    String getUpdateDate();

    String getClothDesc();
}
