/*
 * Performs one blocking HTTP GET when run and passes the outcome to an optional ResponseCallback:
 * the whole body on success, or the exception on any failure.
 */
package com.evtaro.desktoppet.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpGetTask implements Runnable {
    final String           url;
    final ResponseCallback callback;

    public HttpGetTask(String url, ResponseCallback listener) {
        this.url = url;
        this.callback = listener;
    }

    @Override
    public final void run() {
        String urlStr = this.url;
        ResponseCallback callback = this.callback;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlStr).openConnection();
            connection.setRequestMethod("GET");
            // Connecting and reading each give up after 20 seconds, and the resulting exception is
            // routed to onError.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            new StringBuilder("sendHttpRequest::run: reader:").append(reader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line body is joined into one string with
            // no newlines; the reader decodes with the platform default charset.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            inputStream.close();
            if (callback != null) {
                // With a null callback the body is still read in full and then discarded.
                callback.onSuccess(sb.toString());
            }
        } catch (Exception e) {
            // Malformed URLs, timeouts and I/O errors all land here; getInputStream also throws
            // for HTTP error statuses, so those reach onError instead of onSuccess.
            e.printStackTrace();
            new StringBuilder("sendHttpRequest::run: Exception: ").append(e.getMessage());
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            // Runs on both paths, after the callback has returned.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
