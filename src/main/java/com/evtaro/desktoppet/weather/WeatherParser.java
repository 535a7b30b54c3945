/*
 * Parses a weather response JSON into WeatherInfo values. The constructor reads errorno and
 * errormsg, then the first element of weather_info for description, wind, clothing text,
 * temperature range, current temperature and pm25, in that order. Any JSON or number error is
 * caught and printed, and every field not yet reached keeps its default, so a bad response still
 * yields a usable object. getUpdateDate is built from the device clock at call time, not from the
 * response.
 */
package com.evtaro.desktoppet.weather;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api result parser
 */
public final class WeatherParser implements WeatherInfo {
    /**
     * error number
     */
    protected int errorNo = 0;
    /**
     * error message
     */
    protected String errorMsg = "";
    /**
     * temperature
     */
    protected int temperature = 0;
    /**
     * highest temperature
     */
    protected int highTemp = 0;
    /**
     * lowest temperature
     */
    protected int lowTemp = 0;
    /**
     * pm25
     */
    protected int pm25 = 0;
    /**
     * wind
     */
    protected String wind = "";
    /**
     * weather description
     */
    protected String weatherDesc = "";
    /**
     * clothes description
     */
    protected String clothDesc = "";

    /**
     * constructor
     *
     * @param result raw result string
     */
    WeatherParser(String result) {
        // parse
        try {
            JSONObject json = new JSONObject(result);

            errorNo = json.getInt("errorno");
            errorMsg = json.getString("errormsg");

            // Only the first weather_info entry is read. An empty array throws here, leaving every
            // weather field at its default.
            JSONObject weatherInfo = json.getJSONArray("weather_info").getJSONObject(0);
            weatherDesc = weatherInfo.getString("weather_desc");

            wind = weatherInfo.getString("wind");

            clothDesc = weatherInfo.getString("clother_desc");

            String tempRange = weatherInfo.getString("temperature_range");

            // Strips the unit character and spaces before splitting. For example, a cleaned range
            // "18~25" splits into 18 and 25, and the swap below stores high 25 and low 18.
            tempRange = tempRange.replaceAll("\u2103| ", "");
            String[] tempStrs = tempRange.split("~");
            // actually we need the higher and lower temp.
            if (tempStrs.length == 2) {
                // A range that does not split into exactly two parts leaves both high and low at
                // 0.
                highTemp = Integer.parseInt(tempStrs[0]);
                lowTemp = Integer.parseInt(tempStrs[1]);
                if (highTemp < lowTemp) {
                    int temp = highTemp;
                    highTemp = lowTemp;
                    lowTemp = temp;
                }
            }

            String tempStr = weatherInfo.getString("temperature");
            // parseInt throws on non-numeric text, which ends parsing here with pm25 still 0.
            temperature = Integer.parseInt(tempStr);

            tempStr = weatherInfo.getString("pm25");
            pm25 = Integer.parseInt(tempStr);
        } catch (JSONException | NumberFormatException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("BizhiWeatherParser::BizhiWeatherParser: ");
            builder.append(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public final int getHighTemp() {
        return highTemp;
    }

    @Override
    public final int getLowTemp() {
        return lowTemp;
    }

    @Override
    public final int getTemperature() {
        return temperature;
    }

    @Override
    public final String getWeatherDesc() {
        return weatherDesc;
    }

    @Override
    public final String getWind() {
        return wind;
    }

    @Override
    public final String getWindForce() {
        return wind;
    }

    @Override
    public final String getAirQuality() {
        // pm25 is returned as decimal text, "0" when it was never parsed.
        return String.valueOf(pm25);
    }

    @Override
    public final String getUpdateDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + "-"
                + calendar.get(Calendar.MONTH) + "-"
                +calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public final String getClothDesc() {
        return clothDesc;
    }
}
