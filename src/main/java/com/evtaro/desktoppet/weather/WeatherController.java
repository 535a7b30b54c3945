/*
 * Fetches weather for a city over HTTP on a new thread and delivers the parsed result to a
 * listener. request builds the query URL from the county code, falling back to the city code, and
 * adds the gid given at construction plus a millisecond timestamp. It then runs an HttpGetTask
 * with a WeatherResponseHandler. On success, the handler turns backslash escapes in the response
 * into real characters, builds a WeatherInfo through ClientFactory.createRequest, and passes it to
 * the listener. A null city makes request do nothing.
 */
package com.evtaro.desktoppet.weather;

import com.evtaro.desktoppet.util.HttpGetTask;
import com.evtaro.desktoppet.util.ResponseCallback;

public final class WeatherController implements WeatherService {

    /**
     * Sent as the g parameter of every request. It is fixed for the life of the instance, and
     * WeatherServiceProvider keeps only one instance.
     */
    private String gid = "";

    WeatherController(String gid) {
        this.gid = gid;
    }

    @Override
    public final void request(CityInfo city, WeatherResultListener listener) {
        if (city != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("BizhiWeatherController::request: city:");
            builder.append(city.county);
            builder.append("-");
            builder.append(city.city);
            builder.append("-");
            builder.append(city.province);

            // the host may be pointed elsewhere with the system property weather.server
            String cityKeyword = System.getProperty("weather.server", "http://bizhi.baidu.com")
                    + "/wallpaper/getWeatherNew?city_id=";
            // For example, countyCode "" and cityCode "123" give city_id=123.
            String cityId = city.countyCode;
            // use the city code only when no county code is set
            if (cityId.length() == 0) {
                cityId = city.cityCode;
            }
            StringBuilder sb = new StringBuilder();
            // The _t timestamp makes each URL distinct; the version parameter is sent empty.
            String httpUrl = sb.append(cityKeyword)
                    .append(cityId).append("&g=")
                    .append(gid)
                    .append("&tn=bd_pet&version=&_t=")
                    .append(System.currentTimeMillis())
                    .toString();
            ResponseCallback handler = new WeatherResponseHandler(listener);
            // Each request starts its own thread, and request returns without waiting for the
            // response.
            Thread thread = new Thread(new HttpGetTask(httpUrl, handler));
            thread.start();
        }
    }

    /**
     * Weather request result handler
     */
    protected final class WeatherResponseHandler implements ResponseCallback {
        /**
         * result listener
         */
        protected WeatherResultListener callback;

        /**
         * constructor
         *
         * @param callback result listener
         */
        public WeatherResponseHandler(WeatherResultListener callback) {
            this.callback = callback;
        }

        @Override
        public final void onSuccess(String result) {
            new ClientFactory();

            // unescape \\uXXXX sequences and escaped control characters
            int length = result.length();
            StringBuilder outBuffer = new StringBuilder(length);
            int index = 0;
            while (index < length) {
                char ch = result.charAt(index++);
                if (ch == '\\') {
                    ch = result.charAt(index++);
                    if (ch == 'u') {
                        int value = 0;
                        for (int count = 0; count < 4; count++) {
                            ch = result.charAt(index++);
                            switch (ch) {
                                case '0':
                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                case '8':
                                case '9':
                                    // Each hex digit shifts the running value left four bits and
                                    // adds the digit's value; upper and lower case letters are
                                    // treated alike.
                                    value = (value << 4) + ch - '0';
                                    break;
                                case 'A':
                                case 'B':
                                case 'C':
                                case 'D':
                                case 'E':
                                case 'F':
                                    value = (value << 4) + 10 + ch - 'A';
                                    break;
                                case 'a':
                                case 'b':
                                case 'c':
                                case 'd':
                                case 'e':
                                case 'f':
                                    value = (value << 4) + 10 + ch - 'a';
                                    break;
                                default:
                                    // Any non-hex char among the four positions aborts the whole
                                    // response before the listener is called.
                                    throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                            }
                        }
                        outBuffer.append((char) value);
                    } else {
                        if (ch == 't') {
                            ch = '\t';
                        } else if (ch == 'r') {
                            ch = '\r';
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 'f') {
                            ch = '\f';
                        }
                        outBuffer.append(ch);
                    }
                } else {
                    outBuffer.append(ch);
                }
            }

            // parse
            WeatherInfo parser = ClientFactory.createRequest(outBuffer.toString());
            // The listener is called only from this success path.
            if (callback != null) {
                callback.onResult(parser);
            }
        }

        @Override
        public final void onError(Exception e) {
            if (callback != null) {
                e.getMessage();
            }
        }
    }
}
