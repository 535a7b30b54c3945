/*
 * Builds a record shaped as {"<type>": [entry]}. The entry starts with a T timestamp in
 * milliseconds, and callers add string fields through the put methods.
 */
package com.baidu.bair.ext.svc.record;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRecord {

    public JSONObject root;

    public JSONObject entry;

    private int type;

    public JsonRecord(final int type) {
        root = new JSONObject();
        entry = new JSONObject();
        try {
            this.type = type;
            JSONArray array = new JSONArray();
            root.put(String.valueOf(type), array);
            // The array holds entry itself, so later puts into entry show up under root without
            // rebuilding it.
            array.put(entry);
            entry.put("T", new Date().getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void putIndexed(final int key, final String value) {
        try {
            // The integer key becomes its decimal string, so putIndexed(5, v) and put("5", v)
            // write the same field.
            entry.put(String.valueOf(key), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void put(final String key, final String value) {
        try {
            // With org.json, a null value removes the key instead of storing null, and an existing
            // key is overwritten.
            entry.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected final void putRaw(final String key, final String value) {
        try {
            entry.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
