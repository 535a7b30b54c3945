/*
 * Turns a cloud-control result into a list of wordings, writes them to the ActionWording table,
 * then reports one combined parse/save status. parseActionWordings first records the result's
 * version and type through ConfigManager. It then parses each entry's JSON into ActionWording
 * objects. Two static flags carry success from parsing to saving, so saveWordings must run after
 * parseActionWordings for the reported status to cover both steps.
 */
package com.evtaro.bowerbird.cloudcontrol;

import android.content.ContentValues;

import com.evtaro.bowerbird.database.BowerDatabase;
import com.baidu.bair.ext.svc.cloud.CloudControlResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ActionWording {

    /**
     * Set true at the start of each parse and cleared by any JSONException; saveWordings reads it
     * to build the status code.
     */
    private static boolean wordingsParsed;
    /**
     * Reset to true at the start of each save and cleared when any row write fails.
     */
    private static boolean wordingsSaved;

    private int serial;
    private int actionId;
    private int wordingType;
    private String content;

    /**
     * Each of the four keys must be present and convertible, or the getter throws JSONException,
     * which parseActionWordings catches.
     */
    private ActionWording(JSONObject jsonObj) throws JSONException {
        serial = jsonObj.getInt("ser");
        content = jsonObj.getString("content");
        actionId = jsonObj.getInt("action_id");
        wordingType = jsonObj.getInt("wording_type");

        new StringBuilder().append(
                "create a new object: ").append(jsonObj.toString());
    }

    /**
     * Returns an empty list when result.result is not 1. A bad value ends the current entry, but
     * wordings already added from it stay in the list and later entries are still parsed.
     */
    public static List  parseActionWordings(CloudControlResult result) {
        wordingsParsed = true;
        List myWordings = new ArrayList();
        if(result.result == 1){
            // The result's type lands in version and its version in index;
            // updateCloudControlConfig writes those into the cmdid and version columns. The record
            // is stored before any entry is parsed, so it is kept even if parsing fails later.
            CloudControlRecord.Record cloudRecord = new CloudControlRecord.Record();
            cloudRecord.index = result.version;
            cloudRecord.version = result.type;
            new StringBuilder().append(
                    "the version is ").append(cloudRecord.index);
            ConfigManager.ConfigManagerHolder.getInstance().updateCloudControlConfig(cloudRecord);

            Set<Map.Entry<String, CloudControlResult.CloudItem>> entrySets = result.entries.entrySet();
            for(Map.Entry<String, CloudControlResult.CloudItem> entry :entrySets){
                CloudControlResult.CloudItem items = entry.getValue();

                new StringBuilder().append(
                        "the new jokes is ").append(items.value);
                //from JSON string to JSONObject
                JSONTokener jtoken = new JSONTokener(items.value);
                try {
                    // Each entry value is an object whose property values are JSON text for a
                    // wording. For example,
                    // {"k":"{\"ser\":3,\"content\":\"hi\",\"action_id\":7,\"wording_type\":1}"}
                    // yields one wording with serial 3 and actionId 7.
                    JSONObject jobject = (JSONObject) jtoken.nextValue();
                    for(Iterator k = jobject.keys();k.hasNext();){
                        String nextKey = (String) k.next();
                        String temp = jobject.getString(nextKey);
                        JSONObject wordingObject = (JSONObject) new JSONTokener(temp).nextValue();
                        ActionWording lWording = new ActionWording(wordingObject);
                        myWordings.add(lWording);
                    }
                } catch (JSONException e) {
                    e.getMessage();
                    e.printStackTrace();
                    wordingsParsed = false;
                }
            }
        }
        return myWordings;
    }

    /**
     * Elements must be ActionWording objects because of the cast below; the status is reported
     * even for an empty list.
     */
    public static void saveWordings(List actionWords) {
        wordingsSaved = true;
        int array_size = actionWords.size();
        for(int i = 0;i<array_size;i++) {
        	ActionWording lWording = (ActionWording)actionWords.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("actionid",lWording.actionId);
            contentValues.put("block",lWording.content);
            contentValues.put("id",lWording.serial);
            contentValues.put("type",lWording.wordingType);

            long res = BowerDatabase.replace("ActionWording","name",contentValues);
            // One failed row clears the flag, but the remaining rows are still written.
            if(res == -1)
                wordingsSaved = false;
        }
        //report the parse/save status of the wordings
        int status = wordingsParsed && wordingsSaved ? 0:
                (!wordingsParsed && !wordingsSaved)? 4:
                !wordingsParsed? 2: 3;
        CloudControlLocal.reportStatus(4, status);
    }

}
