/*
 * Host service whose constructor sets PluginManager's process name to the third stub activity and
 * registers the five names in PluginClassNames.stubServices3.
 */
package com.baidu.bair.ext.bairplugin.logic;

import com.baidu.bair.impl.bairplugin.logic.PluginManager;
import com.baidu.bair.impl.bairplugin.logic.PluginServiceBase;

public class PluginService3 extends PluginServiceBase {

	public PluginService3() {
		super();

		PluginManager.getInstance().setProcessName("com.baidu.bair.ext.bairplugin.stub.PluginStubActivity3");
		for (String serviceName : PluginClassNames.stubServices3) {
			PluginManager.getInstance().registerService(serviceName);
		}
	}

	
}
