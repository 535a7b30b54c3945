package com.baidu.bair.impl.svc.rpccontroller;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.download.DownloadCallback;
import com.baidu.bair.ext.svc.download.DownloadClient;
import com.baidu.bair.impl.svc.services.ServiceManager;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** svc:rpc: a call goes through the request bus and the kernel's HTTP engine to the server and back. */
@RunWith(RobolectricTestRunner.class)
public class RpcControllerTest {

    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final DownloadCallback callback =
            (id, state, data) -> replies.put(id, state + ":" + (data == null ? "" : new String(data, UTF_8)));

    @Test
    public void repliesAndFailuresReachTheCaller() throws Exception {
        StandInServer server = StandInServer.start();
        // the answer is made from the call: its body reversed and the app id of its header
        server.handle("950", call -> (new StringBuilder(call.text()).reverse() + "/" + call.header.getString("13")).getBytes(UTF_8));
        DownloadClient client = ServiceManager.SingletonHolder.getInstance().getRpcService().createClient(null);

        // a client made while the server's address is a closed port
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        AppInfo other = new AppInfo("306", "1.1.0.787", "CH", "1");
        other.appKey = "rpc-refused";
        String address = System.getProperty("bair.server");
        System.setProperty("bair.server", "http://127.0.0.1:" + closed);
        DownloadClient refused;
        try {
            refused = ServiceManager.SingletonHolder.getInstance().getRpcService().createClient(other);
        } finally {
            System.setProperty("bair.server", address);
        }

        String ok = client.download("950", "ping".getBytes(UTF_8), 4094, callback, 5000);
        String unknown = client.download("951", "ping".getBytes(UTF_8), 4094, callback, 5000);
        String down = refused.download("950", "ping".getBytes(UTF_8), 4094, callback, 20000);
        assertTrue(replies.toString(), Host.runUntil(() -> replies.size() == 3, Duration.ofSeconds(20)));
        assertEquals("0:gnip/306", replies.get(ok));
        assertEquals("2:", replies.get(unknown)); // no service 951: the server answers 404
        assertEquals("3:", replies.get(down)); // connection refused

        // a call that waits for its reply, made off the main thread as the SDK asks
        FutureTask<DownloadClient.DownloadResult> sync = new FutureTask<>(() -> client.prepare("950", "pong".getBytes(UTF_8)));
        new Thread(sync).start();
        assertTrue(Host.runUntil(sync::isDone, Duration.ofSeconds(20)));
        assertEquals("gnop/306", new String(sync.get().data, UTF_8));
        // each finished call, waited for or not, leaves the controller's table of calls in flight
        assertTrue(((RpcController) client).pendingRequests.isEmpty());
    }
}
