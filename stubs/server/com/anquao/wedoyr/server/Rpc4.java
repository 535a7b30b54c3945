package com.anquao.wedoyr.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in SDK server: the update service (RPC "4"). It holds releases of the app and
 * versions of modules (hotfix patches and the like), each a file the server holds in
 * StandInServer.files, and answers a check with what is newer than the version asked about:
 * "t":1 asks for the app, whose version is the header's "ver" ("h"); "t":0 asks for the modules
 * newer than the module version "s". Sizes and md5s are taken from the files held.
 */
public final class Rpc4 implements RpcHandler {

    private record Release(String version, String file, String description) {
    }

    private record Module(int id, int version, String file) {
    }

    /** Releases in the order they were published. */
    private final List<Release> releases = new CopyOnWriteArrayList<>();
    private final List<Module> modules = new CopyOnWriteArrayList<>();

    /** Publishes a release of the app: its version name and the package file. */
    public void release(String version, String file, String description) {
        releases.add(new Release(version, file, description));
    }

    /** Publishes a module (e.g. 100001, a hotfix patch) at a version, as a file. */
    public void module(int id, int version, String file) {
        modules.add(new Module(id, version, file));
    }

    @Override
    public byte[] answer(Call call) throws Exception {
        JSONObject in = call.json();
        JSONObject r = new JSONObject().put("e", 0).put("s", 0);
        switch (in.getInt("t")) {
            case 1:
                appUpdate(call, in.getJSONObject("h").getString("ver"), r);
                break;
            case 0:
                moduleUpdate(call, in.getInt("s"), r);
                break;
            default:
                r.put("e", 1);
        }
        return new JSONObject().put("r", r).toString().getBytes(StandardCharsets.UTF_8);
    }

    private void appUpdate(Call call, String asked, JSONObject r) throws Exception {
        int newest = -1;
        for (int i = 0; i < releases.size(); i++) {
            if (compare(releases.get(i).version, newest < 0 ? asked : releases.get(newest).version) > 0) {
                newest = i;
            }
        }
        if (newest < 0) {
            return;
        }
        Release release = releases.get(newest);
        byte[] data = file(call, release.file);
        r.put("s", 1).put("tid", newest + 1).put("u", url(call, release.file)).put("h", md5(data))
                .put("t", call.time).put("sz", data.length).put("it", 1).put("v", release.version)
                .put("d", Base64.getEncoder().encodeToString(release.description.getBytes(StandardCharsets.UTF_8)));
    }

    private void moduleUpdate(Call call, int asked, JSONObject r) throws Exception {
        Map<Integer, JSONArray> byVersion = new TreeMap<>();
        for (Module module : modules) {
            if (module.version <= asked) {
                continue;
            }
            String name = module.file;
            byte[] data = file(call, name);
            byVersion.computeIfAbsent(module.version, v -> new JSONArray()).put(new JSONObject()
                    .put("f", module.id).put("u", url(call, name)).put("v", String.valueOf(module.version))
                    .put("sz", data.length).put("ut", 0).put("h", md5(data))
                    .put("t", Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8)))
                    .put("nt", 0).put("et", 0).put("d", 1));
        }
        if (byVersion.isEmpty()) {
            return;
        }
        JSONArray h = new JSONArray();
        int newest = 0;
        for (Map.Entry<Integer, JSONArray> e : byVersion.entrySet()) {
            h.put(new JSONObject().put("v", e.getKey()).put("c", e.getValue()));
            newest = e.getKey();
        }
        r.put("s", 1).put("tid", newest).put("h", h);
    }

    private static byte[] file(Call call, String name) {
        byte[] data = call.server.files.get(name);
        if (data == null) {
            throw new IllegalStateException("no file " + name);
        }
        return data;
    }

    private static String url(Call call, String name) throws Exception {
        return URLEncoder.encode(call.server.url() + "/files/" + name, "UTF-8");
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** Compares dotted version names part by part as numbers ("1.10" is above "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i].replaceAll("\\D", "0")) : 0;
            long q = i < y.length ? Long.parseLong(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }
}
