package com.baidu.bair;

import static org.junit.Assert.assertTrue;

import com.baidu.bair.impl.svc.bpc.BpcManager;
import com.baidu.bair.impl.svc.bpc.RequestCacheManager;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.HttpRequestHandler;
import com.baidu.bair.impl.svc.knrlspace.report.ReportService;
import com.baidu.bair.impl.svc.knrlspace.task.TaskRequestHandler;
import com.baidu.bair.impl.svc.rpccontroller.ControllerFactory;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.services.version.update.VersionUpdateService;
import com.evtaro.desktoppet.main.MainApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK boots as MainApp's StatsInitializer drives it (mode 1): user services and kernel handlers. */
@RunWith(RobolectricTestRunner.class)
public class SdkBootTest {

    @Test
    public void sdkBootsWithTheApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
        ServiceManager services = ServiceManager.SingletonHolder.getInstance();
        assertTrue(services.getService("svc:rpc") instanceof ControllerFactory);
        assertTrue(services.getService("svc:versionupdate") instanceof VersionUpdateService);
        assertTrue(BpcManager.getInstance().isInitialized());

        RequestCacheManager kernel = RequestCacheManager.getInstance();
        assertTrue(kernel.caches.get(1) instanceof HttpRequestHandler);
        assertTrue(kernel.caches.get(2) instanceof ReportService);
        assertTrue(kernel.caches.get(3) instanceof TaskRequestHandler);
    }
}
