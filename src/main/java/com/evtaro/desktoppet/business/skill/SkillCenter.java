/*
 * Keeps the pet's skill action sets for one role and chooses which set supplies the next action.
 * loadSkills reads the role's ActionSet rows and keeps every ordinary row as an ActionRecord, but
 * builds a set only for skills the account owns, then sizes a weighted picker to those sets.
 * getRandomAction draws a set through that picker and delegates to it. The set with id 3 is a
 * WeatherSkillActionSet, whose index is tracked so its weight can follow the dirty flag, and
 * addSetAsync adds sets later only once loadAsync's thread has finished.
 */
package com.evtaro.desktoppet.business.skill;

import android.database.Cursor;

import com.evtaro.desktoppet.business.picker.WeightedPicker;
import com.evtaro.desktoppet.business.picker.WeightedPickerFactory;
import com.evtaro.desktoppet.business.setting2.ActionSetDirtyFlag;
import com.evtaro.desktoppet.business.setting2.WeatherSkillActionSet;
import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.database.ProviderHelper;
import com.evtaro.desktoppet.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public final class SkillCenter implements SkillActionProvider {
	/**
	 * Holds one record per non-special ActionSet row, owned or not; skillSets holds only the owned
	 * ones.
	 */
	public ArrayList actions;
	ArrayList skillSets;
	ArrayList specialSets;
	WeightedPicker randomPicker;
	/**
	 * Index in skillSets of the weather set, or -1 until one is added.
	 */
	int specialIndex;
	private Thread loadThread;
	/**
	 * Last value passed to setWeightPercent; -1 means none yet, so the first setMode call always
	 * applies.
	 */
	private int mode = -1;
	protected static SkillCenter instance = new SkillCenter();

	protected SkillCenter() {
		this.loadThread = null;
		this.skillSets = new ArrayList();
		this.actions = new ArrayList();
		this.specialSets = new ArrayList();
		this.randomPicker = null;
		this.specialIndex = -1;
	}

	public static synchronized SkillCenter getInstance() {
		return instance;
	}

	public final SkillActionProvider.SkillActionInfo getRandomAction() {
		int random;
		// Before any load the picker is null, and a set is chosen uniformly.
		if (this.randomPicker != null) {
			if (!ActionSetDirtyFlag.getInstance().dirty) {
				this.setMode(0);
			} else {
				this.setMode(5);
			}

			random = this.randomPicker.pick();
		} else {
			random = Utils.randomInt(this.skillSets.size());
		}

		new StringBuilder("SkillCenter::getRandomAction: random=").append(random).append(", skill action set list size:").append(this.skillSets.size());
		return this.skillSets.size() > 0
				? ((SkillActionSet) this.skillSets.get(random)).getRandomAction()
				: new SkillActionProvider.SkillActionInfo();
	}

	/**
	 * Calls the picker only when the mode changes, so repeated getRandomAction calls with the same
	 * flag state do no work.
	 */
	private void setMode(int mode) {
		if (this.mode != mode) {
			this.randomPicker.setWeightPercent(this.specialIndex, mode);
			this.mode = mode;
		}
	}

	// Special sets are searched first, then the regular skill sets.
	public final SkillActionProvider.SkillActionInfo getAction(int actionId) {
		Iterator iterator = this.specialSets.iterator();

		SkillActionSet set;
		do {
			if (!iterator.hasNext()) {
				iterator = this.skillSets.iterator();

				do {
					if (!iterator.hasNext()) {
						return new SkillActionProvider.SkillActionInfo();
					}

					set = (SkillActionSet) iterator.next();
				} while (!set.hasAction(actionId));

				return set.getAction(actionId);
			}

			set = (SkillActionSet) iterator.next();
		} while (!set.hasAction(actionId));

		return set.getAction(actionId);
	}

	public final synchronized void loadAsync(int roleId) {
		this.loadThread = new Thread(new SkillCenter.LoadTask(roleId));
		this.loadThread.start();
	}

	public final synchronized void loadSkills(int roleId) {
		Cursor cursor = ProviderHelper.getInstance().queryTable("ActionSet", null, "roleid=?", new String[] {
				Integer.toString(roleId)
		});
		if (cursor != null) {
			this.actions.clear();
			this.skillSets.clear();
			// Counts the sets added to skillSets so far, so it equals the next set's index: if
			// owned rows arrive as 2, 3, 7, id 3 is added when the counter is 1 and specialIndex
			// becomes 1.
			int skillSetIndex = 0;

			while (cursor.moveToNext()) {
				SkillCenter.ActionRecord action = new SkillCenter.ActionRecord();
				action.id = cursor.getInt(cursor.getColumnIndex("id"));
				action.price = cursor.getInt(cursor.getColumnIndex("price"));
				action.name = cursor.getString(cursor.getColumnIndex("name"));
				action.description = cursor.getString(cursor.getColumnIndex("description"));
				action.iconName = cursor.getString(cursor.getColumnIndex("iconname"));
				action.popups = cursor.getString(cursor.getColumnIndex("popups"));
				if (action.id == 134217727) {
					// kept out of the random pool, only reachable through getAction
					this.specialSets.add(new SkillActionSet(action.id));
				} else {
					if (action.id == 3) {
						this.actions.add(1, action);
					} else {
						this.actions.add(action);
					}

					AccountManager accountManager = AccountManager.getInstance();
					// Sets are built only for skills the account's roleSkill confirms for this
					// role; with no roleSkill, none are built.
					boolean hasRoleAction = accountManager.roleSkill != null && accountManager.roleSkill.checkSkill(roleId, action.id);
					if (hasRoleAction) {
						new StringBuilder("InitRunnable::run: have skill: ").append(action.id).append(", ").append(action.name);
						if (action.id == 3) {
							this.skillSets.add(new WeatherSkillActionSet());
							this.specialIndex = skillSetIndex;
						} else {
							this.skillSets.add(new SkillActionSet(action.id));
						}

						++skillSetIndex;
					}
				}
			}

			cursor.close();
			// Runs only after a non-null cursor, so a failed query keeps the previous sets and
			// picker.
			this.rebuildPicker();
		}
	}

	private void rebuildPicker() {
		WeightedPickerFactory pickerFactory = new WeightedPickerFactory();
		// One weight slot per skill set, matching the indexes getRandomAction uses.
		pickerFactory.weight = this.skillSets.size();
		this.randomPicker = pickerFactory.createPicker();
		this.setMode(5);
	}

	public final synchronized void addSetAsync(int actionSetId) {
		// Before the first load thread finishes, the request is dropped, not queued.
		if (this.isLoadFinished()) {
			(new Thread(new SkillCenter.AddSetTask(actionSetId))).start();
		}

	}

	public final boolean isLoadFinished() {
		return this.loadThread != null && this.loadThread.getState() == Thread.State.TERMINATED;
	}

	private final class AddSetTask implements Runnable {
		private int actionSetId;

		public AddSetTask(int actionSetId) {
			this.actionSetId = actionSetId;
		}

		@Override
		public final void run() {
			// A set id that is already present is ignored.
			Iterator iterator = SkillCenter.this.skillSets.iterator();

			while (iterator.hasNext()) {
				SkillActionSet set = (SkillActionSet) iterator.next();
				if (set.actionSetId == this.actionSetId) {
					return;
				}
			}

			if (this.actionSetId == 3) {
				// The size before the add is the new weather set's index.
				SkillCenter.this.specialIndex = SkillCenter.this.skillSets.size();
				SkillCenter.this.skillSets.add(new WeatherSkillActionSet());
			} else {
				SkillCenter.this.skillSets.add(new SkillActionSet(this.actionSetId));
			}

			SkillCenter.this.rebuildPicker();
			if (this.actionSetId == 3) {
				// The weather set starts at mode 0, and writing the mode field directly makes the
				// next setMode(0) from getRandomAction a no-op.
				SkillCenter.this.randomPicker.setWeightPercent(SkillCenter.this.specialIndex, 0);
				SkillCenter.this.mode = 0;
			}

		}
	}

	private final class LoadTask implements Runnable {
		private int roleId;

		public LoadTask(int roleId) {
			this.roleId = roleId;
		}

		@Override
		public final void run() {
			SkillCenter.this.loadSkills(this.roleId);
		}
	}

	public final class ActionRecord {
		public int id;
		public int price;
		public String name;
		public String description;
		public String iconName;
		public String popups;
	}
}
