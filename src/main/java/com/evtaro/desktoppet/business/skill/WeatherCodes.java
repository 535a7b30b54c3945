/*
 * Maps a weather description to a numeric code: 100 plus the index of the first listed name it
 * contains, or 199 when it is empty or nothing matches.
 */
package com.evtaro.desktoppet.business.skill;

public final class WeatherCodes {
    private static final String[] weatherNames = new String[] {
        "晴", "多云", "阴", "雨", "雪", "阵雨",
        "雷阵雨", "雷阵雨冰雹", "雨夹雪", "小雨", "中雨", "大雨",
        "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪",
        "大雪", "暴雪", "雾", "冻雨", "沙尘暴", "小到中雨",
        "中到大雨", "大到暴雨", "暴雨到大暴雨", "大暴雨到特大暴雨", "小到中雪", "中到大雪", "大到暴雪",
        "浮尘", "扬沙", "强沙尘暴", "霾", "浓雾", "强浓雾", "中度霾",
        "重度霾", "严重霾", "大雾", "特强浓雾", "无"
    };

    public static int getWeatherCode(String weatherName) {
        if (weatherName.length() > 0) {
            // Scanning from the end checks "雷阵雨冰雹" before "雷阵雨" and "雨", so that text returns 107
            // rather than 106 or 103.
            int i = weatherNames.length - 1;
            do {
                if (i < 0) {
                    break;
                }

                if (weatherName.contains(weatherNames[i])) {
                    return i + 100;
                }

                --i;
            } while (true);
        }
        return 199; // no known weather name matched
    }
}
