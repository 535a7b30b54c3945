/*
 * Runs when an action animation started by performSpit ends. If the action has no wording, the pet
 * goes back to its default pose and to IDLE. Otherwise it starts any matching mission that is not
 * done, then shows the wording as a weather bubble or as speech, depending on view.spitting.
 */
package com.evtaro.desktoppet.business.FloatWindow;

import com.evtaro.desktoppet.business.mission.Mission;
import com.evtaro.desktoppet.business.skill.SkillActionFactory;
import com.evtaro.desktoppet.common_ui.DxbView;

final class SpitCallback implements DxbView.AnimationCallback {
	final FloatWindowView view;
	final SkillActionFactory.SkillActionInfoWithRes info;
	SpitCallback(FloatWindowView view, SkillActionFactory.SkillActionInfoWithRes info)
	{
		this.view = view;
		this.info = info;
	}
	@Override
	public final void onAnimationEnd() {

		// Both a null and an empty block count as no wording.
		if(info.wording.block == null || info.wording.block.equals("")) {
			view.playDefaultAnim();
			view.resetToIdle();
		} else {
			if(info.wording.isTypeZero())
			{
				// Mission 5 goes with wording of type zero and mission 10 with type one.
				// The result of getMission is used without a null check.
				Mission mission = Mission.getMission(5);
				if(!mission.isDone())
					mission.startProgressThread();
			}
			else if(info.wording.isTypeOne()) {
				Mission mission = Mission.getMission(10);
				if(!mission.isDone())
					mission.startProgressThread();
			}
			// Action set 1 also starts mission 15, whichever wording type it has.
			if(info.actionSetId == 1) {
				Mission mission = Mission.getMission(15);
				if(!mission.isDone())
					mission.startProgressThread();
			}
			if(view.spitting) {
				view.showSpitBubble(info.wording.block);
			} else {
				view.showSpeech(info.wording.block);
			}
		}
	 }


}
