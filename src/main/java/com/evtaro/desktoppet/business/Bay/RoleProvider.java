/*
 * Fills its public profile fields from AccountManager when constructed. On the first getRoles
 * call, it builds a list of RoleItem entries copied from SkillCenter's actions and ends it with a
 * placeholder. Later calls return that same cached list, and synchronization stops two first
 * callers from building it twice.
 */
package com.evtaro.desktoppet.business.Bay;

import com.evtaro.desktoppet.business.skill.SkillCenter;
import com.evtaro.desktoppet.config.AccountManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 构造角色列表
 */
public final class RoleProvider
implements RoleSource
{
	public Date date;
	public int count;
	public String title;
	public int flag;
	public int level;
	public List items;
	public int total;
	private boolean loaded = false;
	private List roles = null;

	public RoleProvider() {
		AccountManager.getInstance().fillProfile(this);
	}

	/**
	 * 获取角色列表
	 * @return 列表
	 */
	@Override
	public final synchronized List getRoles() {
		if (roles == null) {
			roles = new ArrayList();
			SkillCenter skillCenter = SkillCenter.getInstance();
			// If SkillCenter has not finished loading, no actions are copied and the list holds
			// only the placeholder. That result is still cached, so actions loaded later are not
			// picked up.
			List<SkillCenter.ActionRecord> srcs = skillCenter.isLoadFinished() ? skillCenter
					.actions : null;
			if (srcs != null) {
					for (SkillCenter.ActionRecord src : srcs) {
						RoleItem item = new RoleItem();
						item.id = src.id;
						item.name = src.name;
						item.iconName = src.iconName;
						// type carries the action's price.
						item.type = src.price;
						item.description = src.description;
						item.extra = src.popups;
						// status is 0 for skills the account owns and 1 for those it lacks; 2 is
						// used only by the placeholder.
						if (AccountManager.getInstance().hasSkill(item.id)) {
							item.status = 0;
						} else {
							item.status = 1;
						}
						roles.add(item);
					}
			}
			RoleItem item = new RoleItem();
			// The placeholder's id is the number of entries before it, so 3 copied actions give it
			// id 3.
			item.id = roles.size();
			item.iconName = "ic_lock_clothes_duxiaobai";
			item.type = 0;
			item.name = "敬请期待";
			item.status = 2;
			roles.add(item);
		}
		return roles;
	}

	public final class RoleItem {
		public int id;
		public String name;
		public String iconName;
		public int type;
		public String description;
		public int status;
		public String extra;
	};

	private static final SimpleDateFormat DATE_FORMAT =
			new SimpleDateFormat("yyyy-MM-dd");
}
