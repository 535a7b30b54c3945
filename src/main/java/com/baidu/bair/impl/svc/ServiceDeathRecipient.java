/*
 * Runs when the service process dies. It clears the connector's service and cached channel so the
 * next getBpcService call binds again. It then calls onChanged on each listener still reachable
 * through its weak reference and skips those that have been collected.
 */
package com.baidu.bair.impl.svc;

import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class ServiceDeathRecipient implements IBinder.DeathRecipient {
	final ServiceConnector connector;

	ServiceDeathRecipient(ServiceConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void binderDied() {
		synchronized (connector.lock) {
			connector.service = null;
		}
		connector.bpcService = null;
		
		synchronized (connector.listeners) {
			Iterator it = connector.listeners.iterator();
			while (it.hasNext()) {
				ServiceListener listener =
					(ServiceListener) ((WeakReference) it.next()).get();
				if (listener != null)
					listener.onChanged();
			}
		}
	}
}
