/*
 * Represents one animation action and its pool of wordings. The full constructor reads the
 * ActionWording rows whose actionid matches, then builds a weighted picker sized to that count,
 * and getRandomWording uses the picker's result to choose one. The no-argument constructor skips
 * the query and leaves the picker null.
 */
package com.evtaro.desktoppet.business.skill;

import android.database.Cursor;

import com.evtaro.desktoppet.business.picker.WeightedPicker;
import com.evtaro.desktoppet.business.picker.WeightedPickerFactory;
import com.evtaro.desktoppet.database.ProviderHelper;

import java.util.ArrayList;

public class SkillAction {
    public int actionId;
    public String name;
    public String animName;
    public int animFrame;
    public int repeat;
    private ArrayList wordings;
    private WeightedPicker picker;

    public SkillAction() {
        this.wordings = new ArrayList();
    }

    public SkillAction(int actionId, String name, String animName, int animFrame, int repeat) {
        this.wordings = new ArrayList();
        this.actionId = actionId;
        this.name = name;
        this.animName = animName;
        this.animFrame = animFrame;
        this.repeat = repeat;

        // Only id, type and block are read; a null cursor leaves wordings empty, and the picker is
        // still built with weight 0.
        Cursor cursor = ProviderHelper.getInstance().queryTable("ActionWording", new String[] {
                "id", "type", "block"
        }, "actionid=?", new String[] {
            Integer.toString(actionId)
        });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ActionWording wording = new ActionWording();
                wording.id = cursor.getInt(cursor.getColumnIndex("id"));
                wording.type = cursor.getInt(cursor.getColumnIndex("type"));
                wording.block = cursor.getString(cursor.getColumnIndex("block"));
                this.wordings.add(wording);
            }
            cursor.close();
        }

        // The weight is the wording count, which getRandomWording relies on when it uses the
        // picked value as a list index.
        WeightedPickerFactory factory = new WeightedPickerFactory();
        factory.weight = this.wordings.size();
        this.picker = factory.createPicker();
    }

    public ActionWording getRandomWording() {
        int random = this.picker.pickAndConsume();
        new StringBuilder("SkillAction::getRandomActionWording: random = ").append(random)
                .append(", wordingList.size = ").append(this.wordings.size());
        // With no wordings, a blank ActionWording is returned instead: id and type -1, empty text.
        if (this.wordings.size() > 0) {
            return (ActionWording) this.wordings.get(random);
        }
        return new ActionWording();
    }
}
