/*
 * Decodes a UTF-8 JSON response into the header fields shared by the message types: business_id,
 * the e code and the m text. Subclasses read the same three keys again in their own parse before
 * reading their params block.
 */
package com.evtaro.bowerbird.message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMessage {
    public int businessId;
    public int code;
    public String msg;

    /**
     * Leaves every field at its default; subclass constructors run through it and then fill the
     * fields with their own parse.
     */
    BaseMessage() {}

    public BaseMessage(byte[] paramArrayOfByte) {
        parse(paramArrayOfByte);
    }

    /**
     * A missing or mistyped key throws JSONException and returns false, but fields read before
     * that key keep their new values; the constructor discards the result, so callers see only the
     * fields.
     */
    private Boolean parse(byte[] paramArrayOfByte) {
        try {
            JSONObject localJSONObject = new JSONObject(new String(paramArrayOfByte, "UTF-8"));
            this.businessId = localJSONObject.getInt("business_id");
            this.code = localJSONObject.getInt("e");
            this.msg = localJSONObject.getString("m");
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
