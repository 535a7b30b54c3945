/*
 * Builds the JSON request body for a module-update query and parses the server's reply into a map
 * of per-file download entries. buildRequestBody reads the app identity from the ServiceManager
 * hub and the last tid stored under checkKey. parseResponse writes the server's new tid back under
 * the same key, so the next request carries it. parseResponse returns one of the status constants
 * below and, on success, fills the caller's tasks map and ParseResult.
 */
package com.baidu.bair.impl.svc.moduleupdate;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.impl.codec.CryptoUtil;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.userknrl.config.ConfigHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProtocolCodec {
    public static byte[] buildRequestBody(String checkKey, int type,
            String rule) {
        JSONObject json = new JSONObject();
        try {
            AppInfo appInfo = ServiceManager.SingletonHolder.getInstance().hub;
            JSONObject jsonH = new JSONObject();
            // Integer.parseInt throws NumberFormatException for a non-numeric appId, and only
            // JSONException is caught here.
            jsonH.put("id", Integer.parseInt(appInfo.appId));
            jsonH.put("sid", appInfo.subId);
            jsonH.put("ver", appInfo.appVersion);
            jsonH.put("al", appInfo.alias);
            json.put("h", jsonH);
            json.put("t", 0);
            json.put("s", type);
            // tid defaults to 0 when nothing has been stored under checkKey, as on a first
            // request.
            int tid = LocalChangeManager.getInstance().getInt(checkKey, 0);
            ModuleLog.logInfo("make body tid:" + tid);
            json.put("tid", tid);
            json.put("ex0", rule);
            ModuleLog.logInfo("protocol module request body :" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above is printed and swallowed, so the body then holds only the keys put
        // before the failure; getBytes uses the platform default charset.
        return json.toString().getBytes();
    }

    /**
     * Carries the highest module version seen back to the caller; parseResponse writes it only on
     * the NEED_UPDATE_STATUS path.
     */
    public static final class ParseResult {
        int maxVersion;
    }

    /**
     * tasks is cleared first, so after an error return it is empty or holds only the entries
     * parsed before the failure, keyed by boxed file id.
     */
    public static int parseResponse(String checkKey, String result, ParseResult r,
            HashMap tasks, ConfigHolder.ServiceConfig config) {
        tasks.clear();
        int maxVersion = 0;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject jsonR = json.getJSONObject("r");
            int e = jsonR.getInt("e");
            if (e != 0) {
                ModuleLog.logInfo("protocol parser,response error msg");
                return RESPONSE_DATA_ERROR_STATUS;
            }
            int s = jsonR.getInt("s");
            if (s == 0) {
                ModuleLog.logInfo("protocol parser,do not need update");
                return NOUPDATE_STATUS;
            }
            int tid = jsonR.getInt("tid");
            ModuleLog.logInfo("protocol parser,tid:" + tid);
            // The tid is stored in config and persisted before the h array is checked, so even a
            // CONTENT_ERROR reply advances the tid used by the next request.
            config.version = Integer.toString(tid);
            // config.path receives the current time in milliseconds as a string.
            config.path = Long.toString(System.currentTimeMillis());
            LocalChangeManager.getInstance().putInt(checkKey, tid);
            JSONArray h = jsonR.getJSONArray("h");
            int hSize = h.length();
            if (hSize <= 0) {
                ModuleLog.logError("protocol parser,content error,size <=0");
                return CONTENT_ERROR_STATUS;
            }
            for (int i = 0; i < hSize; i++) {
                JSONObject hi = h.getJSONObject(i);
                int version = hi.getInt("v");
                // Example: h entries with v 3, 7 and 5 give maxVersion 7; if every v is zero or
                // negative it stays 0.
                maxVersion = version > maxVersion ? version : maxVersion;
                JSONArray c = hi.getJSONArray("c");
                int cSize = c.length();
                for (int j = 0; j < cSize; j++) {
                    JSONObject cj = c.getJSONObject(j);
                    int file = cj.getInt("f");
                    // When a file id appears under several h entries, an entry with a lower
                    // version than the stored one is skipped; an equal or higher version is
                    // replaced by the put below.
                    if (tasks.containsKey(file)) {
                        ModuleEntry exist = (ModuleEntry) tasks.get(file);
                        if (version < exist.version) {
                            continue;
                        } else {
                            tasks.remove(exist);
                        }
                    }

                    String url;
                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch branch
                        // is not reached for that reason.
                        url = URLDecoder.decode(cj.getString("u"), "UTF-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        ModuleLog.logError("protocol parser,content error,response url: " + cj.getString("u")
                                                + ",decode error," + uee.getMessage());
                        return CONTENT_ERROR_STATUS;
                    }

                    // The t field is decoded through CryptoUtil before it is stored, and the third
                    // argument is always an empty string.
                    ModuleEntry si = new ModuleEntry(version, file, "",
                            cj.getString("v"), cj.getInt("sz"), cj.getInt("ut"),
                            cj.getString("h"), new String(CryptoUtil.decode(cj.getString("t")
                                    .getBytes())), url, cj.getInt("nt"),
                            cj.getInt("et"), cj.getInt("d"));
                    tasks.put(file, si);
                }
            }
        } catch (JSONException e) {
            // Any missing or mistyped key in r, h or c ends parsing here, and r.maxVersion is left
            // unwritten.
            e.printStackTrace();
            ModuleLog.logError("protocol parse,exception,parse error");
            return ERROR_PARSE_STATUS;
        }
        r.maxVersion = maxVersion;

        ModuleLog.logInfo("protocol parse,need update");
        return NEED_UPDATE_STATUS;
    }

    /**
     * Status codes returned by parseResponse; callers compare against these values.
     */
    static final int NEED_UPDATE_STATUS = 2;

    static final int NOUPDATE_STATUS = 4;

    static final int ERROR_PARSE_STATUS = 1;

    static final int CONTENT_ERROR_STATUS = 5;

    static final int RESPONSE_DATA_ERROR_STATUS = 3;
}
