/*
 * Host service whose constructor sets PluginManager's process name to the first stub activity and
 * registers the five names in PluginClassNames.stubServices1.
 */
package com.baidu.bair.ext.bairplugin.logic;

import com.baidu.bair.impl.bairplugin.logic.PluginManager;
import com.baidu.bair.impl.bairplugin.logic.PluginServiceBase;

public class PluginService1 extends PluginServiceBase {

	public PluginService1() {
		super();

		PluginManager.getInstance().setProcessName("com.baidu.bair.ext.bairplugin.stub.PluginStubActivity1");
		for (String serviceName : PluginClassNames.stubServices1) {
			PluginManager.getInstance().registerService(serviceName);
		}
	}

	
}
