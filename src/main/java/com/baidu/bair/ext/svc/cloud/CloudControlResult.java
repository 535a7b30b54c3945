/*
 * Parses a cloud-control reply as soon as it is constructed. The reply's error field, then its
 * version field, then its item list decide a single status in result. Every outcome writes a log
 * line, adds one to a StatCounter code and calls resetAndReport. Items are stored in entries under
 * their k string, so a repeated key keeps only the last item.
 */
package com.baidu.bair.ext.svc.cloud;

import com.baidu.bair.ext.facade.BairFacade;
import com.baidu.bair.impl.svc.services.cloudcontrol.CloudControlLogger;
import com.baidu.bair.impl.svc.services.cloudcontrol.StatCounter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudControlResult {

    /**
     * Stays 0 unless the reply has a nonzero s. That value is copied here even when the item list
     * is empty.
     */
    public int version = 0;

    /**
     * 1 means items were parsed, 0 means nothing new, 2 means malformed JSON, and any other value
     * is the reply's error code negated.
     */
    public int result = 0;

    public int type = 0;

    public long transactionId = 0L;

    /**
     * Raw map from key to CloudItem. It stays null after an error reply or when s is 0. It is
     * empty, not null, when s is nonzero but the list is empty.
     */
    public Map entries;

    public static final class CloudItem {

        public String key;

        public String value;

        public int hash;

        public CloudItem(final String key, final String value, final int hash) {
            this.key = key;
            this.value = value;
            this.hash = hash;
        }
    }

    public CloudControlResult(final JSONObject responseJson) {
        result = parseResponse(responseJson);
    }

    /**
     * Example: {t:2,e:0,s:7,tid:42,l:[{k:"a",v:"x",h:9}]} sets type 2, version 7 and transactionId
     * 42, stores one entry under "a", and returns 1. The same reply with e:5 reads only t and e
     * and returns -5.
     */
    private int parseResponse(final JSONObject responseJson) {
        int result = 0;

        try {
            // t is read before e, so a reply without t takes the JSONException path and returns 2,
            // even if it reports an error.
            type = responseJson.getInt("t");
            int e = responseJson.getInt("e");
            // Counter codes: 3002 for an error reply, 3000 for no new version, 3001 for a valid
            // new version, 4000 for a parse failure.
            if (e != 0) {
                CloudControlLogger.log("cloudcontrol result : error");
                StatCounter.getInstance().addCount(3002, 1);
                StatCounter.getInstance().resetAndReport();
                result = -e;
            } else {
                int s = responseJson.getInt("s");
                if (s == 0) {
                    CloudControlLogger.log("cloudcontrol result : no new version");
                    StatCounter.getInstance().addCount(3000, 1);
                    StatCounter.getInstance().resetAndReport();
                } else {
                    version = s;
                    transactionId = responseJson.getLong("tid");
                    entries = new HashMap();
                    JSONArray list = responseJson.getJSONArray("l");
                    int num = list.length();
                    if (num > 0) {
                        for (int i = 0; i < num; ++i) {
                            JSONObject o = list.getJSONObject(i);
                            entries.put(o.getString("k"),
                                    new CloudItem(o.getString("k"),
                                            o.getString("v"),
                                            o.getInt("h")));
                        }

                        result = 1;

                        CloudControlLogger.log("cloudcontrol result : new version valid");
                        StatCounter.getInstance().addCount(3001, 1);
                        StatCounter.getInstance().resetAndReport();
                    } else {
                        CloudControlLogger.log("cloudcontrol result : no new version");
                        StatCounter.getInstance().addCount(3000, 1);
                        StatCounter.getInstance().resetAndReport();
                    }
                }
            }
        } catch (JSONException exception) {
            CloudControlLogger.log("cloudcontrol result : JSONException");
            StatCounter.getInstance().addCount(4000, 1);
            StatCounter.getInstance().resetAndReport();

            BairFacade.getInstance().reportError(exception);
            result = 2;
        }
        return result;
    }
}
