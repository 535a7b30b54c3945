/*
 * Host service whose constructor sets PluginManager's process name to the fourth stub activity and
 * registers the five names in PluginClassNames.stubServices4.
 */
package com.baidu.bair.ext.bairplugin.logic;

import com.baidu.bair.impl.bairplugin.logic.PluginManager;
import com.baidu.bair.impl.bairplugin.logic.PluginServiceBase;

public class PluginService4 extends PluginServiceBase {

	public PluginService4() {
		super();

		PluginManager.getInstance().setProcessName("com.baidu.bair.ext.bairplugin.stub.PluginStubActivity4");
		for (String serviceName : PluginClassNames.stubServices4) {
			PluginManager.getInstance().registerService(serviceName);
		}
	}

	
}
