/*
 * A RecordSink that sends JSON records either directly or through ReportSender. submit parses a
 * command id, applies the optional filter and checks the current network type. It then packs
 * collected device information with the record text, uploads the result over HTTP to the
 * configured URL, and counts the outcome in ReportStatistics by network type. submitTyped applies
 * the same filter and then passes the record text to ReportSender.
 */
package com.baidu.bair.impl.svc.userknrl.report.impl;

import android.content.Context;
import android.os.Looper;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.record.Filter;
import com.baidu.bair.ext.svc.record.JsonRecord;
import com.baidu.bair.ext.svc.record.RecordSink;
import com.baidu.bair.impl.util.DownloadUtil;
import com.baidu.bair.impl.device.ReportBuilder;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.report.ReportSender;
import com.baidu.bair.impl.svc.userknrl.data.report.ReportConstants;
import com.baidu.bair.impl.svc.userknrl.report.impl.net.HttpUploader;
import com.baidu.bair.impl.svc.userknrl.report.impl.protocol.CmdIdParser;

import java.io.IOException;

/**
 * 此类是RecordSink的实现类，用于上报消息
 * 
 */
public final class Reporter implements RecordSink {
    public Context context;

    public String appKey;
    public String appSecret;
    public String channel;
    public String version;
    /**
     * When the filter is null, every command id is allowed.
     */
    public Filter filter = null;
    AppInfo config;

    public Reporter(Context context, AppInfo info) {
        super();
        this.context = context;
        this.config = info;

        // The key, secret, channel and version are copied from AppInfo once, here.
        this.appKey = info.appKey;
        this.appSecret = info.appSecret;
        this.channel = info.channel;
        this.version = info.appVersion;
    }

    @Override
    public boolean submit(JsonRecord record) {
        DownloadUtil.checkNotNull(record);

        // submit方法同步发送消息，如果在主线程中调用，则抛出异常
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Cannot be invokded in UI thread");
        }

        boolean result = false;
        int cmdId = CmdIdParser.parse(record.root.toString());

        // 如果已经设置了过滤器，则先调用过滤器判断该条消息是否需要上报
        if (filter == null || filter.isAllowed(cmdId)) {
            try {
                // 获取网络状态，网络不可用时不发送
                if (((ServiceManager.SingletonHolder
                        .getInstance()
                        .getNetMonitorService().getPriority()) & 0xffe) != 0) {
                    ReportBuilder builder = new ReportBuilder(ReportConstants.REPORT_TYPE);
                    builder.collect(context, config, "");
                    String deviceInfo = builder.toJsonString();
                    String srcStr = record.root.toString();
                    // Both parts are turned into bytes with the platform default charset.
                    byte[] srcBytes = ReportBuilder.packData(
                            deviceInfo.getBytes(), srcStr.getBytes());
                    result = HttpUploader.upload(ServiceManager.SingletonHolder.getInstance()
                            .uploadConfig.getUrl(), srcBytes);
                    ServiceManager.SingletonHolder
                            .getInstance()
                            .getLogService()
                            .onSet("Bair_Report_Reporter",
                                    "sendOnce header:" + deviceInfo);
                    ServiceManager.SingletonHolder
                            .getInstance()
                            .getLogService()
                            .onSet("Bair_Report_Reporter",
                                    "sendOnce body:" + srcStr);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (result) {
                ServiceManager.SingletonHolder.getInstance().getLogService()
                        .onSet("Bair_Report_Reporter", "sendOnce success");
                // The type is queried again for each test. If bit 1 is set, keys 1000 and 1001 are
                // incremented. Otherwise any bit in 0xffc selects 1002 and 1003, and anything else
                // selects 1004 and 1005. For example, type 4 lacks bit 1 but matches 0xffc, so
                // 1002 and 1003 rise.
                if ((ServiceManager.SingletonHolder.getInstance().getNetMonitorService()
                        .getPriority() & 2) != 0) {
                    ReportStatistics.getInstance().increment(1000, 1);
                    ReportStatistics.getInstance().increment(1001, 1);
                } else if ((ServiceManager.SingletonHolder.getInstance()
                        .getNetMonitorService().getPriority() & 0xffc) != 0) {
                    ReportStatistics.getInstance().increment(1002, 1);
                    ReportStatistics.getInstance().increment(1003, 1);
                } else {
                    ReportStatistics.getInstance().increment(1004, 1);
                    ReportStatistics.getInstance().increment(1005, 1);
                }
            } else {
                ServiceManager.SingletonHolder.getInstance().getLogService()
                        .onSet("Bair_Report_Reporter", "sendOnce failed");

                // On failure only the first key of each pair is incremented. As a result, 1000,
                // 1002 and 1004 count every attempt per type, and 1001, 1003 and 1005 count only
                // the successes.
                if ((ServiceManager.SingletonHolder.getInstance().getNetMonitorService()
                        .getPriority() & 2) != 0) {
                    ReportStatistics.getInstance().increment(1000, 1);

                } else if ((ServiceManager.SingletonHolder.getInstance()
                        .getNetMonitorService().getPriority() & 0xffc) != 0) {
                    ReportStatistics.getInstance().increment(1002, 1);

                } else {
                    ReportStatistics.getInstance().increment(1004, 1);

                }
            }
        } else {
            // Filtered records return false and leave the counters untouched.
            ServiceManager.SingletonHolder.getInstance().getLogService()
                    .onSet("Bair_Report_Reporter",
                            "sendOnce cmdid is filtered:" + cmdId);
        }
        return result;
    }

    @Override
    public void submitTyped(JsonRecord record, int srcCategory) {

        // Unlike submit, this makes no thread or network check and updates no counters; the record
        // text, category and config are handed to ReportSender.
        int cmdId = CmdIdParser.parse(record.root.toString());

        // 如果已经设置了过滤器，则先调用过滤器判断该条消息是否需要上报
        if (filter == null || filter.isAllowed(cmdId)) {
            ServiceManager.SingletonHolder.getInstance().getLogService()
                    .onSet("Bair_Report_Reporter", "user call record");
            ReportSender.getInstance().sendReport(srcCategory, config,
                    record.root.toString());
        } else {
            ServiceManager.SingletonHolder.getInstance().getLogService()
                    .onSet("Bair_Report_Reporter",
                            "record cmdid is filtered:" + cmdId);
        }
    }

    @Override
    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
