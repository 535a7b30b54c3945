package com.evtaro.bowerbird.message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerTimeMessage
        extends BaseMessage {
    public long serverTime;

    public ServerTimeMessage(byte[] paramArrayOfByte) {
        parse(paramArrayOfByte);
    }

    private Boolean parse(byte[] paramArrayOfByte) {
        try {
            JSONObject localJSONObject1 = new JSONObject(new String(paramArrayOfByte, "UTF-8"));
            this.businessId = localJSONObject1.getInt("business_id");
            this.code = localJSONObject1.getInt("e");
            this.msg = localJSONObject1.getString("m");
            // A missing "params" object fails the whole parse.
            JSONObject localJSONObject2 = localJSONObject1.getJSONObject("params");
            if (localJSONObject2 != null) {
                // Read as a long; a missing key or non-numeric value returns false with the header
                // fields already set.
                this.serverTime = localJSONObject2.getLong("servertime");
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
