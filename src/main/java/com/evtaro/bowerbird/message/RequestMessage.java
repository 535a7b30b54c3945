/*
 * Builds an outgoing JSON request: root carries business_id and a nested params object, and each
 * put overload adds a key-value pair into params. RequestSender serialises root with toString when
 * sending.
 */
package com.evtaro.bowerbird.message;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestMessage {
    public JSONObject root = new JSONObject();
    private JSONObject params = new JSONObject();

    public RequestMessage(int businessId) {
        try {
            this.root.put("business_id", businessId);
            // params is stored by reference, so values added by later put calls still appear in
            // root's output.
            this.root.put("params", this.params);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A repeated key replaces the earlier value; a JSONException is printed and the call returns
     * normally.
     */
    public final void put(String key, int value) {
        try {
            this.params.put(key, value);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void put(String key, long value) {
        try {
            this.params.put(key, value);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void put(String key, String value) {
        try {
            this.params.put(key, value);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
