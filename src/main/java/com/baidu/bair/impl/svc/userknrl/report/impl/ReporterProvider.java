/*
 * Creates and caches one Reporter per application key. When no AppInfo is given, the service
 * manager's hub info is used. createSink is synchronized, so concurrent callers with the same key
 * share one sink.
 */
package com.baidu.bair.impl.svc.userknrl.report.impl;

import android.content.Context;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.record.RecordProvider;
import com.baidu.bair.ext.svc.record.RecordSink;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * 此类是RecordProvider的实现类
 * 
 */
public final class ReporterProvider implements RecordProvider {

    private Context context = null;
    private Map reporters = new HashMap();

    /**
     * 创建一个sink
     * 
     * @throws InvalidParameterException
     */

    @Override
    public synchronized RecordSink createSink(AppInfo info)
            throws InvalidParameterException {

        // 如果info为空，则使用默认的info
        AppInfo i = info == null ? ServiceManager.SingletonHolder.getInstance().hub : info;
        // The cache is keyed only by appKey, so a later AppInfo with the same key but different
        // fields receives the Reporter built from the first one.
        String k = i.appKey;

        RecordSink reporter = (RecordSink) reporters.get(k);

        // 如果k值对应的sink不存在则创建一个，并将其映射到k
        if (reporter == null) {
            // The Reporter receives the context stored by init, which is still null if init has
            // not run.
            reporter = new Reporter(context, i);
            reporters.put(k, reporter);
        }

        return reporter;
    }

    @Override
    public int init(Context context) {
        this.context = context;
        return 0;
    }

    @Override
    public void release() {

    }

}
