package com.baidu.bair.impl.crash.sender;

import android.content.Context;

import com.baidu.bair.impl.crash.data.CrashReport;
import com.baidu.bair.impl.net.HttpPoster;
import com.baidu.bair.impl.svc.ServerEndpoint;

import java.io.IOException;
import java.net.URL;

/**
 * Posts a report as JSON to the server's crash endpoint.
 */
public final class HttpReportSender implements ReportSender {

    @Override
    public void send(Context context, CrashReport report) throws SendException {
        String url = new ServerEndpoint("/crash").getUrl();
        try {
            new HttpPoster().post(new URL(url), report.content.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new SendException("Error while sending report to " + url, e);
        }
    }
}
