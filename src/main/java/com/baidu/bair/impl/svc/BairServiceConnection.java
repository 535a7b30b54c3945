package com.baidu.bair.impl.svc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class BairServiceConnection implements ServiceConnection {
	final ServiceConnector connector;

	BairServiceConnection(ServiceConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName,
			IBinder iBinder) {
		// Upon service connection, add a DeathRecipient to handle when (if) the
		// service
		// process is destroyed.
		// Set the IBairService to the connector.
		try {
			// If linking fails the service is still used, just without death notification.
			iBinder.linkToDeath(connector.deathRecipient, 0);
		} catch (RemoteException e) {
		}
		synchronized (connector.lock) {
			connector.service = IBairService.Stub.asInterface(iBinder);
		}
		// Cleared only after service is set, so a waiting poll loop sees the binder before another
		// bind may start.
		connector.binding.set(false);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {

		synchronized (connector.lock) {
			if (connector.service != null) {
				try {
					connector.service.asBinder().unlinkToDeath(
						connector.deathRecipient, 0);
				} catch (Exception e) {
					// If there is ever an exception thrown, just ignore it and
					// continue. The client has
					// already been disconnected from the Service.
				}
			}
			connector.service = null;
		}
		connector.bpcService = null;

		connector.binding.set(false);

		try {
			// Unbinding stops automatic reconnection; the next getBpcService call binds again.
			connector.context.unbindService(this);
		} catch (Exception e) {
		}
	}
}
