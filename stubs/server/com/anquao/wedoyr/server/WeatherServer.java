package com.anquao.wedoyr.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the weather service the desktop pet asks (WeatherController's GET
 * /wallpaper/getWeatherNew?city_id=ID&amp;g=..&amp;tn=bd_pet&amp;version=&amp;_t=..), which can't be had: an
 * HTTP server on loopback, on a free port, answering from the weather it holds per city id in the
 * form WeatherParser reads, {"errorno":0,"errormsg":"","weather_info":[{"weather_desc","wind",
 * "clother_desc","temperature_range":"low℃ ~ high℃","temperature","pm25"}]}, with characters past
 * ASCII sent as \\uXXXX escapes. A city it holds nothing for gets errorno 1 and no weather. The
 * request line is read as sent (the app puts its id into the query unencoded). start() points the
 * app at it (system property "weather.server").
 */
public final class WeatherServer {

    private static WeatherServer running;

    private final ServerSocket socket;
    private final Map<String, JSONObject> weather = new ConcurrentHashMap<>();
    /** The city ids asked for, in order. */
    public final List<String> asked = new CopyOnWriteArrayList<>();

    private WeatherServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    Thread answer = new Thread(() -> answer(client), "weather-server");
                    answer.setDaemon(true);
                    answer.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "weather-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** The running server, started on first use; the app asks it from now on. */
    public static synchronized WeatherServer start() {
        if (running == null) {
            try {
                running = new WeatherServer();
            } catch (IOException e) {
                throw new IllegalStateException("weather server did not start", e);
            }
        }
        System.setProperty("weather.server", "http://127.0.0.1:" + running.socket.getLocalPort());
        return running;
    }

    /** Holds this weather for the city id from now on. */
    public void put(String cityId, String desc, int low, int high, int now, String wind, String clothes, int pm25) {
        try {
            weather.put(cityId, new JSONObject().put("weather_desc", desc).put("wind", wind)
                    .put("clother_desc", clothes).put("temperature_range", low + "℃ ~ " + high + "℃")
                    .put("temperature", String.valueOf(now)).put("pm25", String.valueOf(pm25)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void answer(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // the headers say nothing the answer needs
            }
            String status = "404 Not Found";
            String text = "";
            if (request.length == 3 && request[0].equals("GET") && request[1].startsWith("/wallpaper/getWeatherNew?")) {
                String cityId = "";
                for (String pair : request[1].substring(request[1].indexOf('?') + 1).split("&")) {
                    if (pair.startsWith("city_id=")) {
                        cityId = pair.substring("city_id=".length());
                    }
                }
                asked.add(cityId);
                text = weatherOf(cityId);
                status = "200 OK";
            }
            byte[] body = text.getBytes(StandardCharsets.US_ASCII);
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.0 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                    + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (IOException | JSONException e) {
            // the client sees the connection end
        }
    }

    private String weatherOf(String cityId) throws JSONException {
        JSONObject held = weather.get(cityId);
        JSONObject out = new JSONObject().put("errorno", held != null ? 0 : 1)
                .put("errormsg", held != null ? "" : "no weather for city " + cityId);
        if (held != null) {
            out.put("weather_info", new JSONArray().put(held));
        }
        StringBuilder text = new StringBuilder();
        for (char c : out.toString().toCharArray()) {
            text.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return text.toString();
    }
}
