/*
 * Copies a SkillActionInfo into a subclass that also carries a raw resource id, found by looking
 * up the action's name plus "_01" in the app's own package.
 */
package com.evtaro.desktoppet.business.skill;

import android.content.Context;

public final class SkillActionFactory {
    public static SkillActionInfoWithRes create(Context context, SkillActionProvider.SkillActionInfo actionInfo) {
        SkillActionInfoWithRes result = new SkillActionInfoWithRes(actionInfo, (byte) 0);
        // With a null context or info the id stays 0; otherwise getIdentifier also yields 0 when
        // no raw resource named, say, jump_01 exists.
        if (context != null && actionInfo != null) {
            result.rawResId = context.getResources().getIdentifier(
                    result.name + "_01", "raw", context.getPackageName());
        }
        return result;
    }

    public static final class SkillActionInfoWithRes extends
            SkillActionProvider.SkillActionInfo {
        public int rawResId = 0; // res id in raw

        /**
         * Package-visible entry point; the byte argument is not used.
         */
        SkillActionInfoWithRes(SkillActionProvider.SkillActionInfo info, byte ignored) {
            this(info);
        }

        private SkillActionInfoWithRes(SkillActionProvider.SkillActionInfo info) {
            if (info != null) {
                this.actionId = info.actionId;
                this.animFrame = info.animFrame;
                this.name = info.name;
                this.wording = info.wording;
                this.actionSetId = info.actionSetId;
                this.repeat = info.repeat;
            } else {
                this.actionId = -1;
                this.animFrame = 0;
                this.name = "";
                this.actionSetId = -1;
                this.repeat = 0;
                this.wording = new ActionWording(-1, -1, "");
            }
        }
    }
}
