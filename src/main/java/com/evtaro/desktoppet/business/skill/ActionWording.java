/*
 * One wording entry with an id, a numeric type and its text; the defaults are -1 ids and empty
 * text, and there are checks for types 0 and 1.
 */
package com.evtaro.desktoppet.business.skill;

public final class ActionWording {
	public int id; // 词语id
	public int type; // 类型，0,1,ect.
	public String block; // 词语内容

	public ActionWording() {
		this.id = -1;
		this.type = -1;
		this.block = "";
	}

	public ActionWording(int id, int type, String block) {
		this.id = id;
		this.type = type;
		this.block = block;
	}

	public final boolean isTypeZero() {
		return this.type == 0;
	}

	public final boolean isTypeOne() {
		return this.type == 1;
	}
}
