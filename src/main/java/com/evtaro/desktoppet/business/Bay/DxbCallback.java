/*
 * Runs when a skill animation finishes. It either keeps the wording view up or returns the pet to
 * its normal pose, then starts progress for each unfinished mission the played action counts
 * toward.
 */
package com.evtaro.desktoppet.business.Bay;

import com.evtaro.desktoppet.business.Bay.DxbViewWithState.State;
import com.evtaro.desktoppet.business.mission.Mission;
import com.evtaro.desktoppet.business.skill.SkillActionFactory;
import com.evtaro.desktoppet.common_ui.DxbView;

final class DxbCallback
implements DxbView.AnimationCallback
{
	final DxbViewWithState state;
	final SkillActionFactory.SkillActionInfoWithRes result;

	DxbCallback(DxbViewWithState state,
			SkillActionFactory.SkillActionInfoWithRes result) {
		this.state = state;
		this.result = result;
	}

	@Override
	public final void onAnimationEnd() {
		// A non-empty wording block means text goes with the action, so the view is shown; null
		// and "" both take the reset branch with item 14 and NORMAL.
		if (this.result.wording.block != null &&
				!this.result.wording.block.equals("")) {
			this.state.showView();
		} else {
			this.state.showItem(14);
			this.state.turnTo(State.NORMAL);
		}
		// Type zero advances mission 5 and type one advances mission 10; only one of the two runs.
		if (this.result.wording.isTypeZero()) {
			Mission mission = Mission.getMission(5);
			if (!mission.isDone()) {
				mission.startProgressThread();
			}
		} else if (this.result.wording.isTypeOne()) {
			Mission mission = Mission.getMission(10);
			if (!mission.isDone()) {
				mission.startProgressThread();
			}
		}
		// This check is separate from the wording type check, so one animation can advance both
		// mission 15 and mission 5 or 10.
		if (this.result.actionSetId == 1) {
			Mission mission = Mission.getMission(15);
			if (!mission.isDone()) {
				mission.startProgressThread();
			}
		}
	}
}
