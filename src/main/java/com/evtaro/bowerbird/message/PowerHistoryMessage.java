/*
 * Parses a response whose params.power_history array holds per-date records into a list of
 * PowerHistoryEntry objects, after reading the same business_id, e and m header as BaseMessage.
 * The constructor first runs BaseMessage's no-argument constructor, then this class's parse fills
 * both the header and the list.
 */
package com.evtaro.bowerbird.message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PowerHistoryMessage extends BaseMessage {
    /**
     * Raw list of PowerHistoryEntry items in array order; an empty power_history array leaves it
     * empty.
     */
    public List entries = new ArrayList();

    public PowerHistoryMessage(byte[] paramArrayOfByte) {
        parse(paramArrayOfByte);
    }

    private Boolean parse(byte[] paramArrayOfByte) {
        // Drops any earlier entries so the list holds only this payload's records.
        this.entries.clear();
        try {
            JSONObject localJSONObject1 = new JSONObject(new String(paramArrayOfByte, "UTF-8"));
            this.businessId = localJSONObject1.getInt("business_id");
            this.code = localJSONObject1.getInt("e");
            this.msg = localJSONObject1.getString("m");
            // In org.json, getJSONObject throws JSONException when params is absent, so such a
            // response returns false with the header fields already set.
            JSONObject localJSONObject2 = localJSONObject1.getJSONObject("params");
            if (localJSONObject2 != null) {
                JSONArray localJSONArray = localJSONObject2.getJSONArray("power_history");
                // Entries are appended one at a time, so if reading index 1 of a three-element
                // array fails, only index 0's entry stays in the list and parse returns false.
                if (localJSONArray.length() > 0)
                    for (int i = 0; ; i++) {
                        if (i >= localJSONArray.length())
                            break;
                        JSONObject localJSONObject3 = localJSONArray.getJSONObject(i);
                        PowerHistoryEntry localPowerHistoryEntry = new PowerHistoryEntry();
                        localPowerHistoryEntry.date = localJSONObject3.getString("date");
                        localPowerHistoryEntry.full = localJSONObject3.getInt("full");
                        localPowerHistoryEntry.normal = localJSONObject3.getInt("normal");
                        localPowerHistoryEntry.over = localJSONObject3.getInt("over");
                        localPowerHistoryEntry.total = localJSONObject3.getInt("total");
                        // Reached only after date and all four ints were read, so a half-read
                        // record is never added.
                        this.entries.add(localPowerHistoryEntry);
                    }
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

    /**
     * Non-static inner class, so each entry holds a reference to the message that created it.
     */
    public final class PowerHistoryEntry {
        public String date;
        public int full;
        public int normal;
        public int over;
        public int total;
        /**
         * parse never sets reserved, so it stays 0.
         */
        public int reserved;
    }

}
