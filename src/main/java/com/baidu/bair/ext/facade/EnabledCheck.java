/*
 * Declares one boolean query, isEnabled, for implementers to answer.
 */
package com.baidu.bair.ext.facade;

public interface EnabledCheck {

	public boolean isEnabled();
}
