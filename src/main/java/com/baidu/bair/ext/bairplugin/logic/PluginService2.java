/*
 * Host service whose constructor sets PluginManager's process name to the second stub activity and
 * registers the five names in PluginClassNames.stubServices2.
 */
package com.baidu.bair.ext.bairplugin.logic;

import com.baidu.bair.impl.bairplugin.logic.PluginManager;
import com.baidu.bair.impl.bairplugin.logic.PluginServiceBase;

public class PluginService2 extends PluginServiceBase {

	public PluginService2() {
		super();

		PluginManager.getInstance().setProcessName("com.baidu.bair.ext.bairplugin.stub.PluginStubActivity2");
		for (String serviceName : PluginClassNames.stubServices2) {
			PluginManager.getInstance().registerService(serviceName);
		}
	}

	

}
