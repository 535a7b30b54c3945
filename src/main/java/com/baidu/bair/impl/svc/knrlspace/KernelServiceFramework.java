/*
 * Holds the process-wide kernel service framework, which the nested holder creates once in its
 * static initializer. initialize is reference-counted. The first call checks its arguments and
 * stores them, registers the named services, and lets each registered callback initialize with the
 * application context. It then binds request handlers to cache ids 1 to 3 and starts the hotfix
 * update handle if there is one. Later calls only raise the count, and the getters look services
 * up by the names registerServices used.
 */
package com.baidu.bair.impl.svc.knrlspace;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.ClientOptions;
import com.baidu.bair.ext.svc.monitor.Monitor;
import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.store.Store;
import com.baidu.bair.impl.hotfix.HotfixLog;
import com.baidu.bair.impl.hotfix.HotfixUpdater;
import com.baidu.bair.impl.svc.ServerEndpoint;
import com.baidu.bair.impl.svc.bpc.BpcManager;
import com.baidu.bair.impl.svc.bpc.IRequestHandler;
import com.baidu.bair.impl.svc.bpc.RequestCacheManager;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.HttpRequestHandler;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler.HttpEngine;
import com.baidu.bair.impl.svc.knrlspace.report.ReportService;
import com.baidu.bair.impl.svc.knrlspace.task.TaskRequestHandler;
import com.baidu.bair.impl.svc.userknrl.SvcFramework;
import com.baidu.bair.impl.svc.userknrl.report.impl.ReporterProvider;
import com.baidu.bair.impl.svc.userknrl.network.NetworkMonitor;

import java.security.InvalidParameterException;
import java.util.List;

public final class KernelServiceFramework extends SvcFramework {
    public static final class InstanceHolder {
        private static final KernelServiceFramework instance;

        static {
            // Built when InstanceHolder is first loaded, so every getInstance call returns this
            // same object.
            instance = new KernelServiceFramework();
        }

        public static KernelServiceFramework getInstance() {
            return instance;
        }
    }

    /** The RPC endpoint; requests to it expect the pinned certificate subject. */
    public ServerEndpoint ssl = new ServerEndpoint("/rpc");

    private void registerServices() {
        registerService("svc:netmonitor", new NetworkMonitor());
        registerService("svc:httpnetwork", new HttpEngine());
        registerService("svc:rpc", new HttpEngine());
        registerService("svc:datareport", new ReporterProvider());
        // This loop runs after the four registerService calls, so their entries are included when
        // each callback is initialized.
        for (BairServiceHelper.ServiceEntry entry : (List<BairServiceHelper.ServiceEntry>) services) {
            if (entry != null && entry.callback != null) {
                entry.callback.init(runtime.applicationContext);
            }
        }
        // 注册缓存
        IRequestHandler handler = new HttpRequestHandler();
        // Ids 1, 2 and 3 bind the HTTP, report and task handlers in RequestCacheManager.
        RequestCacheManager.getInstance().registerCache(1, handler);

        handler = new ReportService();
        RequestCacheManager.getInstance().registerCache(2, handler);
        handler = new TaskRequestHandler();
        RequestCacheManager.getInstance().registerCache(3, handler);
    }

    public final synchronized int initialize(AppInfo hub, ClientOptions runtime) {
        // Only the first call checks arguments and does setup; for example a first call returns 1,
        // and a second returns 2 without registering anything again, even with null arguments.
        if (this.initCount == 0) {
            if ((hub == null) || (runtime == null) || (runtime.applicationContext == null))
                throw new InvalidParameterException("svcframework initialized failed, runtime == null || runtime.getApplicationContext == null");

            // runtime must be stored before registerServices, which passes
            // runtime.applicationContext to each service callback.
            this.runtime = runtime;
            this.hub = hub;
            this.initCount += 1;
            registerServices();

            HotfixUpdater hotfixUpdater = HotfixUpdater.getInstance(BpcManager.getInstance().clientConfig);
            HotfixLog.log("hotfix channel init");
            if (hotfixUpdater.updateHandle != null) {
                hotfixUpdater.updateHandle.start();
            }
        } else {
            this.initCount += 1;
        }

        return this.initCount;
    }

    public final Store getHttpNetwork() {
        return (Store) getService("svc:httpnetwork");
    }

    public final Monitor getNetMonitor() {
        return (Monitor) getService("svc:netmonitor");
    }
}
