/*
 * Lazily loads all Role rows once into a shared list, followed by one placeholder entry.
 */
package com.evtaro.desktoppet.config;

import android.database.Cursor;

import com.evtaro.desktoppet.database.ProviderHelper;

import java.util.ArrayList;

public final class RoleList {
	protected static RoleList instance = new RoleList();
	protected ArrayList roles = new ArrayList(1);

	protected RoleList() {
	}

	public static synchronized RoleList getInstance() {
		return instance;
	}

	public final ArrayList getRoles() {
		if (this.roles.size() <= 0 && this.roles.size() <= 0) {
			Cursor cursor = ProviderHelper.getInstance().queryAll("Role");
			// When the query returns null nothing is added, so the next call queries again; once
			// loaded, every caller gets the same list object.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					this.roles.add(new Role(cursor));
				}
				cursor.close();
				this.roles.add(new Role("", ""));
			}
		}

		return this.roles;
	}
}
