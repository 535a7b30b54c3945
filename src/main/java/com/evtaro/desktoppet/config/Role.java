/*
 * Describes one pet role (id, name, price, image, description), built as the default role, a named
 * placeholder or a row read from a cursor, with the image chosen from the id.
 */
package com.evtaro.desktoppet.config;

import android.database.Cursor;

import com.anquao.wedoyr.R;

public final class Role {
	public int id;
	public String name;
	public int price;
	public int imageRes;
	public String description;

	public Role() {
		this.id = 0;
		this.price = 0;
		this.name = "萌小白";
		this.description = "";
		this.applyAppearance();
	}

	/**
	 * id -1 always falls to the default branch, so the given name is overwritten.
	 */
	public Role(String name, String description) {
		this.id = -1;
		this.price = -1;
		this.name = name;
		this.description = description;
		this.applyAppearance();
	}

	public Role(Cursor cursor) {
		// With a null cursor the fields keep Java defaults and applyAppearance is skipped, leaving
		// imageRes 0.
		if (cursor != null) {
			try {
				this.id = cursor.getInt(cursor.getColumnIndex("id"));
				this.name = cursor.getString(cursor.getColumnIndex("name"));
				this.price = cursor.getInt(cursor.getColumnIndex("price"));
				this.description = cursor.getString(cursor
						.getColumnIndex("description"));
			} catch (Exception e) {
				new StringBuilder("Role.Role: exception:")
						.append(e.getMessage());
			} finally {
				// Runs even after a read failure; any id other than 0 gets the placeholder, so the
				// name read from the row is replaced.
				this.applyAppearance();
			}
		}
	}

	// Only role 0 is available; every other role shows a placeholder.
	private void applyAppearance() {
		switch (this.id) {
		case 0:
			this.imageRes = R.drawable.role_duxiaobai_selector;
			break;
		 default:
		        this.imageRes = R.drawable.role_wangnima_selector;
		        this.name = "敬请期待";
		        break;
		}
	}
}
