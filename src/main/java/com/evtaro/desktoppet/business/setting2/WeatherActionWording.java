/*
 * Skill action whose spoken wording depends on the current weather. The constructor loads each
 * ActionWording row for its action id from the database and groups the rows by type into
 * WordingList buckets. getRandomWording maps the current weather description to a type code and
 * draws from that bucket with a weighted picker, created on first use, that lowers the weight of
 * each wording it returns. When no bucket matches, it builds a wording from the weather store's
 * clothing description.
 */
package com.evtaro.desktoppet.business.setting2;

import android.database.Cursor;

import com.evtaro.desktoppet.business.skill.ActionWording;
import com.evtaro.desktoppet.business.skill.SkillAction;
import com.evtaro.desktoppet.business.skill.WeatherCodes;
import com.evtaro.desktoppet.business.picker.WeightedPicker;
import com.evtaro.desktoppet.business.picker.WeightedPickerFactory;
import com.evtaro.desktoppet.database.ProviderHelper;
import com.evtaro.desktoppet.weather.ClientFactory;
import com.evtaro.desktoppet.weather.WeatherInfoStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WeatherActionWording extends SkillAction
{
    /**
     * Wordings of one weather type plus a picker over their indices; the picker stays null until
     * the first request for that type.
     */
    private final class WordingList
    {
        List wordings;
        WeightedPicker picker;

        public final void add(ActionWording actionWording)
        {
            wordings.add(actionWording);
        }

        private WordingList()
        {
            wordings = new ArrayList();
            picker = null;
        }

        WordingList(byte unused)
        {
            this();
        }
    }


    /**
     * Maps an Integer type code to its WordingList.
     */
    private Map wordingLists;

    public WeatherActionWording(int actionId, String name, String animName, int animFrame, int repeat)
    {
        wordingLists = new HashMap();
        this.actionId = actionId;
        this.name = name;
        this.animName = animName;
        this.animFrame = animFrame;
        this.repeat = repeat;
        ProviderHelper provider = ProviderHelper.getInstance();
        String columns[] = new String[3];
        columns[0] = "id";
        columns[1] = "type";
        columns[2] = "block";
        String actionIdText = Integer.toString(actionId);
        // Reads only the id, type and block columns of rows whose actionid equals this action's
        // id.
        Cursor cursor = provider.queryTable("ActionWording", columns, "actionid=?", new String[] {
            actionIdText
        });
        // A null cursor leaves the map empty, so every request then falls back to the clothing
        // description.
        if(cursor != null)
        {
            // Group the wordings of this action by their weather type
            while(cursor.moveToNext()) 
            {
                ActionWording actionwording = new ActionWording();
                actionwording.id = cursor.getInt(cursor.getColumnIndex("id"));
                actionwording.type = cursor.getInt(cursor.getColumnIndex("type"));
                actionwording.block = cursor.getString(cursor.getColumnIndex("block"));
                // The first row of a type creates its bucket and later rows append to it, so each
                // bucket keeps cursor order.
                if(wordingLists.containsKey(Integer.valueOf(actionwording.type)))
                    ((WordingList)wordingLists.get(Integer.valueOf(actionwording.type))).add(actionwording);
                else
                {
                    WordingList wordinglist = new WordingList((byte)0);
                    wordinglist.add(actionwording);
                    wordingLists.put(Integer.valueOf(actionwording.type), wordinglist);
                }
            }
            // The cursor is closed only after every row has been read.
            cursor.close();
        }
    }

    @Override
    public final ActionWording getRandomWording()
    {
        new ClientFactory();
        WeatherInfoStore weatherinfostore = ClientFactory.getClient();
        String weatherDesc = weatherinfostore.getWeatherDesc();
        // The weather text is turned into a code that is looked up against the stored type values.
        int wordingType = WeatherCodes.getWeatherCode(weatherDesc);
        (new StringBuilder()).append("SkillActionWeather::getActionWording: weather: ").append(weatherDesc).append(", wording type: ").append(wordingType);
        ActionWording actionwording;
        if(wordingLists.containsKey(Integer.valueOf(wordingType)))
        {
            WordingList wordinglist = (WordingList)wordingLists.get(Integer.valueOf(wordingType));
            if(wordinglist.picker == null)
            {
                // The picker gets one index per wording in the bucket, so picked indices match
                // list positions.
                WeightedPickerFactory weightedpickerfactory = new WeightedPickerFactory();
                weightedpickerfactory.weight = wordinglist.wordings.size();
                wordinglist.picker = weightedpickerfactory.createPicker();
            }
            // Consuming lowers the picked wording's weight, so the same line becomes less likely
            // on later calls for this type.
            int index = wordinglist.picker.pickAndConsume();
            (new StringBuilder()).append("SkillActionWeather::getRandomWording: random = ").append(index).append(", wordingList.size = ").append(wordinglist.wordings.size());
            if(wordinglist.wordings.size() > 0)
                actionwording = (ActionWording)wordinglist.wordings.get(index);
            else
                actionwording = new ActionWording();
        } else
        {
            (new StringBuilder()).append("SkillActionWeather::getActionWording: not have wording, use: ").append(weatherinfostore.getClothDesc());
            // The fallback is built from 0, the computed type and the clothing description.
            actionwording = new ActionWording(0, wordingType, weatherinfostore.getClothDesc());
        }
        return actionwording;
    }
}
