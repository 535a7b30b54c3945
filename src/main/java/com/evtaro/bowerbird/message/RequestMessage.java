package com.evtaro.bowerbird.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a request as {"business_id": id, "params": {...}}; params is shared by reference, so
 * later puts show up in root.
 */
public final class RequestMessage {
    public JSONObject root = new JSONObject();
    private JSONObject params = new JSONObject();

    public RequestMessage(int paramInt) {
        try {
            this.root.put("business_id", paramInt);
            // Adding params before any put is fine because root holds the same object.
            this.root.put("params", this.params);
            return;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public final void put(String paramString, int paramInt) {
        try {
            this.params.put(paramString, paramInt);
            return;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
    }

    public final void put(String paramString, long paramLong) {
        try {
            this.params.put(paramString, paramLong);
            return;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
    }

    /**
     * A null value removes the key rather than storing null.
     */
    public final void put(String paramString1, String paramString2) {
        try {
            this.params.put(paramString1, paramString2);
            return;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
    }
}
