package com.anquao.wedoyr.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in SDK server (Rpc100): the desktop pet's account service and the server's
 * clock. It keeps one account per cid (the device id of the SDK's header, "1"; a query names its
 * cid in params): 101 checks the app's checksum against the kept one, 102 replaces the kept account
 * unless that one is newer, 103 answers the kept account, 104 creates it, 301 answers the clock.
 * Replies are {"business_id", "e" (0 or an error code), "m", "params"}, as AccountManager's
 * SyncCallback steps read them: code 6 (no account) makes the app create one; another error on an
 * upload makes it fetch the kept one.
 */
public final class PetAccountCalls implements RpcHandler {
    public static final int NO_ACCOUNT = 6;
    public static final int OUT_OF_DATE = 7;
    private static final String[] FIELDS = {
            "checksum", "personality", "createdate", "days", "skills", "wealthy", "nickname", "updatetime"};

    /** The accounts by cid. */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();

    @Override
    public byte[] answer(Call call) throws Exception {
        JSONObject request = call.json();
        int businessId = request.getInt("business_id");
        JSONObject params = request.optJSONObject("params");
        params = params != null ? params : new JSONObject();
        String cid = params.optString("cid", call.header.optString("1"));
        JSONObject kept = accounts.get(cid);
        JSONObject reply = new JSONObject().put("business_id", businessId);
        int code = 0;
        switch (businessId) {
            case 101:
                code = kept == null ? NO_ACCOUNT
                        : kept.getString("checksum").equals(params.optString("checksum")) ? 0 : OUT_OF_DATE;
                break;
            case 102:
                if (kept == null) {
                    code = NO_ACCOUNT;
                } else if (kept.getLong("updatetime") > params.getLong("updatetime")) {
                    code = OUT_OF_DATE;
                } else {
                    accounts.put(cid, account(params));
                }
                break;
            case 103:
                if (kept == null) {
                    code = NO_ACCOUNT;
                } else {
                    reply.put("params", kept);
                }
                break;
            case 104:
                accounts.put(cid, account(params));
                break;
            case 301:
                reply.put("params", new JSONObject().put("servertime", call.time));
                break;
            default:
                return null;
        }
        reply.put("e", code).put("m", code == 0 ? "ok" : code == NO_ACCOUNT ? "no account" : "out of date");
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject account(JSONObject params) throws Exception {
        JSONObject account = new JSONObject();
        for (String field : FIELDS) {
            account.put(field, params.get(field));
        }
        return account;
    }
}
