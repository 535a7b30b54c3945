package com.baidu.bair.impl.svc.userknrl.report.impl.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以POST方式将上报数据发送到服务器
 */
public final class HttpUploader {

    /** 连接超时，单位ms */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    /** 读取超时，单位ms */
    private static final int READ_TIMEOUT_MS = 10000;

    private HttpUploader() {
    }

    /**
     * 上报数据
     * @param url 上报地址
     * @param data 上报的数据
     * @return 服务器是否以2xx应答
     * @throws IOException 地址无效或网络出错
     */
    public static boolean upload(String url, byte[] data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "bairsvc");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.flush();
            out.close();
            int status = conn.getResponseCode();
            return status >= HttpURLConnection.HTTP_OK
                    && status < HttpURLConnection.HTTP_MULT_CHOICE;
        } finally {
            conn.disconnect();
        }
    }
}
