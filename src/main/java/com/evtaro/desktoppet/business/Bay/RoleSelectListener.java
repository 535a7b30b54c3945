/*
 * Handles a pick in the role scroller. A valid position whose role id is non-negative becomes the
 * saved personality, and the role panel then closes.
 */
package com.evtaro.desktoppet.business.Bay;

import android.view.View;

import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.config.Role;
import com.evtaro.desktoppet.config.RoleList;

/**
 * 角色选择监听器
 */
final class RoleSelectListener
implements RoleScrollView.OnSelectListener
{
	final BayView bayView;

	RoleSelectListener(BayView bayView) {
		this.bayView = bayView;
	}

	@Override
	public final void onSelect(int position) {
		// Out-of-range positions are ignored entirely and leave the panel open.
		if (position >= 0 &&
				position < RoleList.getInstance().getRoles().size()) {
			int personality =
					((Role) RoleList.getInstance().getRoles().get(position)).id;
			// Negative ids are not saved, but the panel still closes.
			if (personality >= 0) {
				AccountManager accountManager = AccountManager.getInstance();
				// Only a changed personality is written and uploaded. activeIndex then moves to
				// the last skill whose id equals the new role; if none matches, it keeps its old
				// value.
				if (accountManager.getInt("personality", 0) != personality) {
					accountManager.values.put("personality", Integer.valueOf(personality));
					accountManager.upload();
					AccountManager.RoleSkill roleSkill = accountManager.roleSkill;
					roleSkill.roleId = personality;
					for (int i = 0; i < roleSkill.skills.size(); ++i) {
						AccountManager.RoleSkill.Skill skill =
								(AccountManager.RoleSkill.Skill) roleSkill.skills.get(i);
						if (skill.id == roleSkill.roleId) {
							roleSkill.activeIndex = i;
						}
					}
				}
			}
			this.bayView.rolePanel.setVisibility(View.GONE);
		}
	}
}
