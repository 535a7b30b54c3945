/*
 * Loads every action of one action set from the Action table. Each action becomes a SkillAction
 * that in turn queries its own wordings, so building a set costs one query plus one per action.
 * Callers then either draw a uniformly random action or look one up by id. Both paths copy the
 * chosen action into a fresh SkillActionInfo with a newly picked wording, and hasAction lets a
 * caller check membership before calling getAction.
 */
package com.evtaro.desktoppet.business.skill;

import android.database.Cursor;

import com.evtaro.desktoppet.database.ProviderHelper;
import com.evtaro.desktoppet.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkillActionSet implements SkillActionProvider {
    public int actionSetId;
    public List actions;

    public SkillActionSet() {
        this.actions = new ArrayList();
        this.actionSetId = -1;
    }

    public SkillActionSet(int actionSetId) {
        this.actions = new ArrayList();
        this.actionSetId = actionSetId;

        // A null projection reads all columns; a null cursor leaves the set empty.
        Cursor cursor = ProviderHelper.getInstance().queryTable("Action", null, "actionsetid=?",
                new String[] {
                    Integer.toString(actionSetId)
                });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String animName = cursor.getString(cursor.getColumnIndex("animname"));
                int animFrame = cursor.getInt(cursor.getColumnIndex("animframe"));
                int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
                new StringBuilder("SkillActionSet::SkillActionSet: action id = ").append(id)
                        .append(", name = ").append(name).append(", actionAnimName = ")
                        .append(animName);
                this.actions.add(new SkillAction(id, name, animName, animFrame, repeat));
            }
            cursor.close();
        }
    }

    public SkillActionInfo getRandomAction() {
        // The index is drawn over the action count and is only used when the list is non-empty.
        int random = Utils.randomInt(this.actions.size());
        new StringBuilder("SkillActionSet::getRandomAction: random=").append(random).append(
                ", skill action list size:").append(this.actions.size());
        SkillActionInfo result;
        if (this.actions.size() > 0) {
            result = new SkillActionInfo();
            SkillAction action = (SkillAction) this.actions.get(random);
            result.actionId = action.actionId;
            result.actionSetId = this.actionSetId;
            // The info's name takes the animation name, not the action's display name;
            // SkillActionFactory looks up that name plus "_01" as a raw resource.
            result.name = action.animName;
            result.animFrame = action.animFrame;
            result.repeat = action.repeat;
            result.wording = action.getRandomWording();
            new StringBuilder("SkillActionSet::getRandomAction: leave ").append(result);
        } else {
            // An empty set yields a default info: actionId and actionSetId 0, a null name and a
            // blank wording.
            result = new SkillActionInfo();
        }
        return result;
    }

    public SkillActionInfo getAction(int actionId) {
        // Returns the first action with a matching id; when none matches, the default info is
        // returned unchanged, so callers can check hasAction first.
        SkillActionInfo result = new SkillActionInfo();
        Iterator iterator = this.actions.iterator();
        while (iterator.hasNext()) {
            SkillAction action = (SkillAction) iterator.next();
            if (action.actionId == actionId) {
                result.actionId = action.actionId;
                result.actionSetId = this.actionSetId;
                result.animFrame = action.animFrame;
                result.name = action.animName;
                result.repeat = action.repeat;
                result.wording = action.getRandomWording();
                break;
            }
        }
        return result;
    }

    public final boolean hasAction(int actionId) {
        Iterator iterator = this.actions.iterator();
        while (iterator.hasNext()) {
            if (((SkillAction) iterator.next()).actionId == actionId) {
                return true;
            }
        }
        return false;
    }
}
