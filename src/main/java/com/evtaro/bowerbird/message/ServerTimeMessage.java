/*
 * Parses a response whose params object carries servertime, read as a long, after the business_id,
 * e and m header.
 */
package com.evtaro.bowerbird.message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerTimeMessage
        extends BaseMessage {
    public long serverTime;

    public ServerTimeMessage(byte[] data) {
        parse(data);
    }

    /**
     * A missing params or servertime makes the getter throw JSONException, so parse returns false
     * and serverTime stays 0 after construction.
     */
    private Boolean parse(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            this.businessId = json.getInt("business_id");
            this.code = json.getInt("e");
            this.msg = json.getString("m");
            JSONObject params = json.getJSONObject("params");
            if (params != null) {
                this.serverTime = params.getLong("servertime");
            }

        } catch (UnsupportedEncodingException e) {
            new StringBuilder(" ParseJson Exception:").append(e.getMessage());
        } catch (JSONException e) {
            new StringBuilder(" ParseJson JSONException:").append(e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
