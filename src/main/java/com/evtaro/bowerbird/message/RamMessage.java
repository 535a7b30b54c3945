/*
 * Parses a response carrying one params value, ram_left_over, read as a long, alongside the
 * business_id, e and m header.
 */
package com.evtaro.bowerbird.message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RamMessage extends BaseMessage {
    public long ramLeftOver;

    public RamMessage(byte[] paramArrayOfByte) {
        parse(paramArrayOfByte);
    }

    private Boolean parse(byte[] paramArrayOfByte) {
        try {
            JSONObject localJSONObject1 = new JSONObject(new String(paramArrayOfByte, "UTF-8"));
            this.businessId = localJSONObject1.getInt("business_id");
            this.code = localJSONObject1.getInt("e");
            this.msg = localJSONObject1.getString("m");
            // Without params, getJSONObject throws, so parse returns false and ramLeftOver stays 0
            // while the header fields are already set.
            JSONObject localJSONObject2 = localJSONObject1.getJSONObject("params");
            if (localJSONObject2 != null) {
                this.ramLeftOver = localJSONObject2.getLong("ram_left_over");
            }

        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            new StringBuilder(" ParseJson Exception:").append(localUnsupportedEncodingException.getMessage());
        } catch (JSONException localJSONException) {
            new StringBuilder(" ParseJson JSONException:").append(localJSONException.getMessage());
            localJSONException.printStackTrace();
            return false;
        }
        return true;
    }
}
