/*
 * Reads a profile from a response: the business_id, e and m header as in BaseMessage, then eight
 * values from the params object, among them nickname, checksum, skills and the creation and update
 * times.
 */
package com.evtaro.bowerbird.message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileMessage extends BaseMessage {
    public String checksum;
    /**
     * Read with getLong, like updateTime, so values beyond int range are kept.
     */
    public long createDate;
    public int days;
    public String nickname;
    public int personality;
    public String skills;
    public long updateTime;
    public int wealthy;

    public ProfileMessage(byte[] paramArrayOfByte) {
        parse(paramArrayOfByte);
    }

    private Boolean parse(byte[] paramArrayOfByte) {
        try {
            JSONObject localJSONObject1 = new JSONObject(new String(paramArrayOfByte, "UTF-8"));
            this.businessId = localJSONObject1.getInt("business_id");
            this.code = localJSONObject1.getInt("e");
            this.msg = localJSONObject1.getString("m");
            JSONObject localJSONObject2 = localJSONObject1.getJSONObject("params");
            // Keys are read in this fixed order and the first missing or mistyped one stops
            // parsing; for example, a missing days leaves checksum, personality and createDate set
            // while skills, wealthy, nickname and updateTime keep their defaults.
            if (localJSONObject2 != null) {
                this.checksum = localJSONObject2.getString("checksum");
                this.personality = localJSONObject2.getInt("personality");
                this.createDate = localJSONObject2.getLong("createdate");
                this.days = localJSONObject2.getInt("days");
                this.skills = localJSONObject2.getString("skills");
                this.wealthy = localJSONObject2.getInt("wealthy");
                this.nickname = localJSONObject2.getString("nickname");
                this.updateTime = localJSONObject2.getLong("updatetime");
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
