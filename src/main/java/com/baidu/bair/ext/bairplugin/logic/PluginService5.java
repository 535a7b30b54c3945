/*
 * Host service whose constructor sets PluginManager's process name to the fifth stub activity and
 * then registers the five names in PluginClassNames.stubServices5.
 */
package com.baidu.bair.ext.bairplugin.logic;

import com.baidu.bair.impl.bairplugin.logic.PluginManager;
import com.baidu.bair.impl.bairplugin.logic.PluginServiceBase;

public class PluginService5 extends PluginServiceBase {
	

  public PluginService5() {
    super();
    
    PluginManager.getInstance().setProcessName("com.baidu.bair.ext.bairplugin.stub.PluginStubActivity5");
    for (String serviceName : PluginClassNames.stubServices5) {
      PluginManager.getInstance().registerService(serviceName);
    }
  }
  
  
}
