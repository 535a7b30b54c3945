package com.baidu.bair.ext.svc.store;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.server.StandInServer;
import com.baidu.bair.impl.svc.services.ServiceManager;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** svc:httpnetwork: requests run on the kernel's HTTP engine and report to the builder's listener. */
@RunWith(RobolectricTestRunner.class)
public class StoreProxyTest {

    private final Map<String, String> outcomes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final List<String> progress = new CopyOnWriteArrayList<>();

    @Test
    public void uploadDownloadFailureAndCancel() throws Exception {
        StandInServer server = StandInServer.start();
        Store store = ServiceManager.SingletonHolder.getInstance().getHttpNetworkService();
        byte[] content = new byte[20000];
        new java.util.Random(7).nextBytes(content);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();

        RequestBuilder upload = request(server.url() + "/files/up.bin", "up");
        upload.body = content;
        store.load(upload);
        assertTrue(Host.runUntil(() -> outcomes.containsKey("up"), Duration.ofSeconds(10)));
        assertEquals("start,success:1", outcomes.get("up"));
        assertEquals(20000, new JSONObject(new String(bodies.get("up"), UTF_8)).getInt("size"));
        assertArrayEquals(content, server.files.get("up.bin"));

        RequestBuilder download = request(server.url() + "/files/up.bin", "down");
        download.method = new File(dir, "down.bin").getPath();
        download.progressCallback = (current, total, speed) -> progress.add(current + "/" + total);
        RequestBuilder missing = request(server.url() + "/files/none.bin", "missing");
        missing.method = new File(dir, "none.bin").getPath();
        RequestBuilder later = request(server.url() + "/files/up.bin", "later");
        later.body = content;
        later.endTime = 60000; // starts in a minute
        RequestBuilder malformed = request("no url", "malformed");
        malformed.body = content;
        store.load(download);
        store.load(missing);
        store.load(malformed);
        String id = store.load(later);
        Host.run(Duration.ofMillis(200));
        store.exists(id);

        assertTrue(outcomes.toString(), Host.runUntil(() -> outcomes.keySet().containsAll(
                List.of("up", "down", "missing", "later", "malformed")), Duration.ofSeconds(10)));
        assertEquals("start,success:1", outcomes.get("down"));
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "down.bin").toPath()));
        assertEquals("20000/20000", progress.get(progress.size() - 1));
        assertEquals("start,failure:32", outcomes.get("missing"));
        assertEquals("cancel:2", outcomes.get("later"));
        assertEquals("failure:256", outcomes.get("malformed")); // the engine could not add it
    }

    private RequestBuilder request(String url, String name) {
        RequestBuilder request = new RequestBuilder();
        request.url = url;
        request.listener = new StateListener() {
            @Override
            public void onStart() {
                outcomes.put(name + "-started", "");
            }

            @Override
            public void onSuccess(ContentPayload data) {
                if (data.data != null) {
                    bodies.put(name, data.data);
                }
                end("success:" + data.type);
            }

            @Override
            public void onFailure(ContentPayload data) {
                end("failure:" + data.type);
            }

            @Override
            public void onCancel(ContentPayload data) {
                end("cancel:" + data.type);
            }

            private void end(String how) {
                outcomes.put(name, (outcomes.remove(name + "-started") != null ? "start," : "") + how);
            }
        };
        return request;
    }
}
