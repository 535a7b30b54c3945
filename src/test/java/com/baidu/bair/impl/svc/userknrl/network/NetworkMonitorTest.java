package com.baidu.bair.impl.svc.userknrl.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.ext.svc.monitor.LevelListener;
import com.baidu.bair.ext.svc.monitor.Monitor;
import com.baidu.bair.ext.svc.store.ContentPayload;
import com.baidu.bair.ext.svc.store.RequestBuilder;
import com.baidu.bair.ext.svc.store.StateListener;
import com.baidu.bair.impl.svc.services.ServiceManager;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** svc:netmonitor reports the network type and its changes; a request waiting for a network then runs. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void networkChangesReachListenersAndWaitingRequests() {
        Host.idle();
        ServiceManager sdk = ServiceManager.SingletonHolder.getInstance();
        Context context = sdk.runtime.applicationContext;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        Monitor monitor = sdk.getNetMonitorService();
        List<Integer> heard = new CopyOnWriteArrayList<>();
        LevelListener listener = heard::add;
        monitor.accept(listener);
        List<String> outcome = new CopyOnWriteArrayList<>();
        StandInServer server = StandInServer.start();
        try {
            change(context, null);
            assertEquals(1, monitor.getPriority());
            RequestBuilder request = new RequestBuilder();
            request.url = server.url() + "/files/net.bin";
            request.body = new byte[] {1, 2, 3};
            request.cancelled = true; // waits for a network rather than failing
            request.listener = new StateListener() {
                public void onStart() {
                }

                public void onSuccess(ContentPayload data) {
                    outcome.add("success");
                }

                public void onFailure(ContentPayload data) {
                    outcome.add("failure " + data.type);
                }

                public void onCancel(ContentPayload data) {
                    outcome.add("cancel");
                }
            };
            sdk.getHttpNetworkService().load(request);
            // it waits, held by the kernel's scheduler until the network changes
            assertTrue(Host.runUntil(() -> !parked().isEmpty(), Duration.ofSeconds(10)));
            assertTrue(outcome.isEmpty());
            assertNull(server.files.get("net.bin"));

            change(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(2, monitor.getPriority());
            assertTrue(Host.runUntil(() -> !outcome.isEmpty(), Duration.ofSeconds(10)));
            assertEquals("[success]", outcome.toString());
            assertEquals(3, server.files.get("net.bin").length);
            assertEquals("[1, 2]", heard.toString());
        } finally {
            change(context, before);
            monitor.dispatch(listener);
        }
    }

    /** The requests the kernel's HTTP scheduler holds until the network changes. */
    private static Map<?, ?> parked() {
        Class<?> scheduler = ReflectionHelpers.loadClass(NetworkMonitorTest.class.getClassLoader(),
                "com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler.RequestScheduler");
        Object instance = ReflectionHelpers.getStaticField(scheduler, "instance");
        return instance == null ? Map.of() : ReflectionHelpers.getField(instance, "autoTasks");
    }

    /** The system's part: the active network changes and CONNECTIVITY_ACTION goes out. */
    private static void change(Context context, NetworkInfo active) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
    }
}
