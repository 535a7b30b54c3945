package com.evtaro.desktoppet.business.Bay;

import java.util.List;

/**
 * 角色列表获取类
 */
public abstract interface RoleSource
{

	/**
	 * 列出角色
	 * @return 列表
	 */
	public abstract List getRoles();
}
