package com.anquao.wedoyr.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in SDK server (Rpc100): the data service's uploads, kept per device (the cid of
 * the SDK's header, "1"). 203 (BatteryTaskMonitor) is a day of charge cycles {date, total, over,
 * normal, full}: a later upload of the same day replaces it. 204 (CoreService on low memory) is the
 * free memory of a day {ram_left_over, date}, kept in order of arrival. Replies are {"business_id",
 * "e": 0, "m", "params"}; other ids are left to the other parts.
 */
public final class BowerbirdCalls implements RpcHandler {

    /** The charge-cycle days by cid, then by date. */
    public final Map<String, Map<String, JSONObject>> batteryDays = new ConcurrentHashMap<>();
    /** The low-memory reports by cid. */
    public final Map<String, List<JSONObject>> lowMemory = new ConcurrentHashMap<>();

    @Override
    public byte[] answer(Call call) throws Exception {
        JSONObject request = call.json();
        int businessId = request.getInt("business_id");
        JSONObject params = request.getJSONObject("params");
        String cid = call.header.optString("1");
        if (businessId == 203) {
            Map<String, JSONObject> days = batteryDays.computeIfAbsent(cid, c -> new TreeMap<>());
            synchronized (days) {
                days.put(params.getString("date"), params);
            }
        } else if (businessId == 204) {
            lowMemory.computeIfAbsent(cid, c -> new CopyOnWriteArrayList<>()).add(params);
        } else {
            return null;
        }
        return new JSONObject().put("business_id", businessId).put("e", 0).put("m", "").put("params", new JSONObject())
                .toString().getBytes(StandardCharsets.UTF_8);
    }
}
