package com.anquao.wedoyr.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in SDK server (Rpc100): the desktop pet's history of the device, answered from
 * what the data service uploaded and the server keeps (BowerbirdCalls), per device (the cid of the
 * SDK's header, "1"). 201 gives the charge-cycle days, {"power_history": [{date, total, over,
 * normal, full}, ...]} oldest first; 202 the free memory of the latest low-memory report,
 * {"ram_left_over": n} (0 when none came). Replies are {"business_id", "e": 0, "m", "params"}, as
 * PowerHistoryMessage and RamMessage read them; other ids are left to the other parts.
 */
public final class PetHistoryCalls implements RpcHandler {

    @Override
    public byte[] answer(Call call) throws Exception {
        int businessId = call.json().getInt("business_id");
        if (businessId != 201 && businessId != 202) {
            return null;
        }
        BowerbirdCalls uploads = ((Rpc100) call.server.handler("100")).part(BowerbirdCalls.class);
        String cid = call.header.optString("1");
        JSONObject params = new JSONObject();
        if (businessId == 201) {
            JSONArray days = new JSONArray();
            Map<String, JSONObject> kept = uploads.batteryDays.get(cid);
            if (kept != null) {
                synchronized (kept) {
                    kept.values().forEach(days::put);
                }
            }
            params.put("power_history", days);
        } else {
            List<JSONObject> reports = uploads.lowMemory.get(cid);
            params.put("ram_left_over", reports == null || reports.isEmpty() ? 0
                    : reports.get(reports.size() - 1).getLong("ram_left_over"));
        }
        return new JSONObject().put("business_id", businessId).put("e", 0).put("m", "").put("params", params)
                .toString().getBytes(StandardCharsets.UTF_8);
    }
}
