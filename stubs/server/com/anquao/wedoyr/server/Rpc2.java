package com.anquao.wedoyr.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in SDK server (StandInServer): the cloud control service (RPC service "2").
 * It holds config items per command type; each change makes a new version of that type, with a
 * transaction id from the server's clock. A query {"h":{..},"l":[{"t":type,"s":version,"tid":..}]}
 * gets, per type, the held items when its version is newer than the one asked about
 * ({"t","e":0,"s":version,"tid","l":[{"k","v","h"}]}), else {"t","e":0,"s":0}.
 */
public final class Rpc2 implements RpcHandler {

    private static final class Config {
        int version;
        long transactionId;
        final Map<String, JSONObject> items = new ConcurrentHashMap<>();
    }

    private final Map<Integer, Config> configs = new ConcurrentHashMap<>();

    /** Sets one item of a type (h 1: store it; 2: remove it on the device); returns the type's new version. */
    public synchronized int put(int type, String key, String value, int h) throws Exception {
        Config config = configs.computeIfAbsent(type, t -> new Config());
        config.items.put(key, new JSONObject().put("k", key).put("v", value).put("h", h));
        config.version++;
        config.transactionId = Math.max(System.currentTimeMillis(), config.transactionId + 1);
        return config.version;
    }

    @Override
    public synchronized byte[] answer(Call call) throws Exception {
        JSONArray asked = call.json().getJSONArray("l");
        JSONArray results = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject query = asked.getJSONObject(i);
            int type = query.getInt("t");
            Config config = configs.get(type);
            JSONObject result = new JSONObject().put("t", type).put("e", 0);
            if (config != null && config.version > query.optInt("s")) {
                result.put("s", config.version).put("tid", config.transactionId)
                        .put("l", new JSONArray(config.items.values()));
            } else {
                result.put("s", 0);
            }
            results.put(result);
        }
        return new JSONObject().put("r", results).toString().getBytes(StandardCharsets.UTF_8);
    }
}
