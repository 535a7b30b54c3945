package com.evtaro.desktoppet.business.skill;

public interface SkillActionProvider {
    /**
     * Flat record handed to callers; an instance with default fields means no action was found.
     */
    public static class SkillActionInfo {
        public int actionId; // action id
        public int actionSetId; // actionSet 的id
        public String name; // 动画名称
        public int animFrame; // 播放动画的帧数
        public int repeat; // 循环次数
        public ActionWording wording; // 对应的action wording

        public SkillActionInfo() {
            // Wording is never null on a fresh instance, so callers can read it without a check.
            this.wording = new ActionWording();
        }
    }
}
