/*
 * Action set 3: the constructor loads each Action row of set 3 from the database and wraps it in a
 * WeatherActionWording, so every action carries its own weather wordings. selectedIndex remembers
 * the action last chosen. getRandomAction does not draw at random but reuses that index, taking it
 * from WeatherAction.getWeatherId the first time.
 */
package com.evtaro.desktoppet.business.setting2;

import android.database.Cursor;

import com.evtaro.desktoppet.business.skill.SkillActionProvider;
import com.evtaro.desktoppet.business.skill.SkillActionSet;
import com.evtaro.desktoppet.schedule.action.WeatherAction;
import com.evtaro.desktoppet.database.ProviderHelper;

public final class WeatherSkillActionSet extends SkillActionSet
{

    /**
     * -1 until an action is chosen; set by getAction or by the first getRandomAction.
     */
    protected int selectedIndex;

    public WeatherSkillActionSet()
    {
        selectedIndex = -1;
        actionSetId = 3;
        // A null projection returns all columns, including those read by name below.
        Cursor cursor = ProviderHelper.getInstance().queryTable("Action", null, "actionsetid=?", new String[] {
            Integer.toString(3)
        });
        if(cursor != null)
        {
            while(cursor.moveToNext()) 
            {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String animName = cursor.getString(cursor.getColumnIndex("animname"));
                int animFrame = cursor.getInt(cursor.getColumnIndex("animframe"));
                int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
                (new StringBuilder()).append("SkillActionSet::SkillActionSet: action id = ").append(id).append(", name = ").append(name).append(", actionAnimName = ").append(animName);
                actions.add(new WeatherActionWording(id, name, animName, animFrame, repeat));
            }
            cursor.close();
        }
    }

    @Override
    public final SkillActionProvider.SkillActionInfo getRandomAction()
    {
        if(selectedIndex < 0)
            selectedIndex = WeatherAction.getWeatherId();
        return super.getAction(selectedIndex);
    }

    @Override
    public final SkillActionProvider.SkillActionInfo getAction(int index)
    {
        // Choosing an action explicitly also fixes what later getRandomAction calls return.
        selectedIndex = index;
        return super.getAction(index);
    }
}
