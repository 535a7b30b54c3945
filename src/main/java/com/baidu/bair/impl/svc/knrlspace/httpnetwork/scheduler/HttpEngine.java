/*
 * Implements the Store interface over the shared RequestScheduler, with every call looking the
 * scheduler up through the context saved in init. init and release keep a reference count on the
 * scheduler: the first init starts its dispatch thread and executor, and the last release stops
 * them and clears its queues, so the two calls must be balanced.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler;

import android.content.Context;
import android.os.Build;

import com.baidu.bair.ext.svc.store.RequestBuilder;
import com.baidu.bair.ext.svc.store.Store;
import com.baidu.bair.impl.svc.knrlspace.KernelServiceFramework;

import java.util.concurrent.TimeUnit;

/**
 * Http module API backed by the request scheduler.
 */
public final class HttpEngine implements Store {
    private Context context = null;

    @Override
    public String load(RequestBuilder builder) {
        // Set the expected server certificate subject for the configured HTTPS url.
        if (builder.url.substring(0, 5).toLowerCase().equals("https")) {
            // Only the one HTTPS url configured in the framework's ssl settings gets a subject
            // string placed in builder.userAgent; other urls keep their own.
            if (builder.url.equals(KernelServiceFramework.InstanceHolder.getInstance().ssl.getUrl())) {
                // Test mode expects the test server's certificate.
                if (KernelServiceFramework.InstanceHolder.getInstance().ssl.testMode) {
                    builder.userAgent = "OID.1.2.840.113549.1.9.1=#16027878, CN=s.mqa.example, OU=SW, O=EXAMPLECORP, ST=BEIJING, C=CN";
                } else {
                    builder.userAgent = "CN=s.m.example, OU=software research department, O=\"ExampleCorp\", L=Beijing, ST=Beijing, C=CN";
                }
            }
        }

        // context is null until init runs, so load and exists depend on init having been called
        // first.
        RequestScheduler scheduler = RequestScheduler.getInstance(context);
        return scheduler.addRequest(builder);
    }

    @Override
    public boolean exists(String requestID) {
        RequestScheduler scheduler = RequestScheduler.getInstance(context);
        // exists reports whatever cancelRequest returns for the id.
        return scheduler.cancelRequest(requestID);
    }

    @Override
    public int init(Context ctx) {
        context = ctx;

        RequestScheduler scheduler = RequestScheduler.getInstance(context);
        // Only the first reference starts the dispatch thread.
        if (scheduler.refCount.incrementAndGet() == 1L) {  // Moving from 0 to 1
            // Build.VERSION.SDK is a string, hence the parse; below API 8 keep-alive is switched
            // off for the whole process.
            if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                System.setProperty("http.keepAlive", "false");
            }
            // Start request dispatch thread; one that has already run is replaced by a new one.
            if (scheduler.dispatchThread.getState() != Thread.State.NEW) {
                // Thread.start throws on a thread that is not NEW, which is why the replacement
                // must happen before start.
                scheduler.dispatchThread = scheduler.new DispatchThread();
            }
            scheduler.dispatchThread.start();

            // Reopen thread executor if terminated.
            if (scheduler.executor.isShutdown() || scheduler.executor.isTerminated()) {
                // Pool sizes and keep-alive come from HttpConfig, and the new executor reuses
                // pendingQueue, which release cleared.
                scheduler.executor = scheduler.new TaskExecutor(
                    HttpConfig.getInstance().getThreadCorePoolSize(),
                    HttpConfig.getInstance().getThreadMaxPoolSize(),
                    HttpConfig.getInstance().getThreadKeepAliveTime(),
                    TimeUnit.SECONDS,
                    scheduler.pendingQueue
                );
            }
        }
        return 0;
    }

    @Override
    public void release() {
        RequestScheduler scheduler = RequestScheduler.getInstance(context);
        if (scheduler.refCount.decrementAndGet() == 0L) {  // Moving from 1 to 0
            // stop scheduler.
            scheduler.dispatchThread.interrupt();
            // The dispatch thread is both interrupted and signalled. shutdownNow then interrupts
            // running tasks before the queues and host maps are cleared.
            scheduler.dispatchSignal.signal();
            scheduler.executor.shutdownNow();

            scheduler.taskHosts.clear();
            scheduler.hostBuckets.clear();
            scheduler.finishedQueue.clear();
            scheduler.pendingQueue.clear();
        }
    }
}
