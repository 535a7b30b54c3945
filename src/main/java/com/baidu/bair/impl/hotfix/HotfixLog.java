/*
 * Forwards hotfix messages to the log service under the "Bair_Hotfix" tag, fetching that service
 * from the service manager on first use.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.svc.events.EventListener;
import com.baidu.bair.impl.svc.services.ServiceManager;

public final class HotfixLog {
	
	static EventListener logService ;
	
	public static void log(String log ){
		if (logService == null) {
			logService =
				ServiceManager.SingletonHolder.getInstance()
						.getLogService();
		}
		logService.onSet("Bair_Hotfix", log);
	}

}
