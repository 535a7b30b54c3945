/*
 * Binds once per process to the local or remote Bair service and hands out the channel obtained
 * from its getBinder. getBpcService binds on demand, polls until BairServiceConnection sets
 * service or the timeout passes, and then caches the channel. BairServiceConnection and
 * ServiceDeathRecipient clear service and bpcService when the connection goes away. The binding
 * flag keeps bindService from issuing a second bind while one is pending.
 */
package com.baidu.bair.impl.svc;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.baidu.bair.ext.svc.LocalBairService;
import com.baidu.bair.ext.svc.RemoteBairService;
import com.baidu.bair.impl.svc.bpc.IAidlChannel;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceConnector {

	Context context;
	private Intent intent;
	/** Waiting for service return value timeout. unit:ms. */
	private final int timeoutMs = 5000;

	/**
	 * True from a bind request until the connection callback reports connected or disconnected, or
	 * until bindService sees the bind fail.
	 */
	final AtomicBoolean binding = new AtomicBoolean(false);

	IBairService service;
	IAidlChannel bpcService;

	Object lock = new Object();

	/**
	 * Entries are WeakReference objects to ServiceListener; ServiceDeathRecipient walks the list
	 * while holding the list's own lock.
	 */
	public final List listeners = new ArrayList();

	IBinder.DeathRecipient deathRecipient = new ServiceDeathRecipient(this);
	private ServiceConnection serviceConnection =
		new BairServiceConnection(this);

	private ServiceConnector(Context context) {
		this.context = context;
		intent = new Intent();
		// mode 2 binds the in-process service, any other mode the remote one
		intent.setClass(this.context,

		(ServiceManager.SingletonHolder.getInstance().mode == 2) ? LocalBairService.class
				: RemoteBairService.class);
	}

	private static volatile ServiceConnector instance;

	/**
	 * get ServiceConnector instance.
	 * 
	 * @param context application ctx
	 * @return ServiceConnector instance
	 */
	public static ServiceConnector getInstance(Context context) {
		if (instance == null) {
			synchronized (ServiceConnector.class) {
				if (instance == null) {
					instance = new ServiceConnector(context);
				}
			}
		}
		return instance;
	}

	/**
	 * get the bpc channel {@link IAidlChannel} of the Bair service.
	 * 
	 * @param timeout wait for service return value.
	 * @return bpc channel {@link IAidlChannel}, or null if unavailable.
	 */
	public final IAidlChannel getBpcService(long timeout) {

		synchronized (lock) {
			if (bpcService != null) {
				return bpcService;
			}
		}

		if (service == null) {
			// Waiting on the main thread is refused; a timeout of 0 makes a single bind attempt
			// without waiting, so it is allowed there.
			if (Looper.myLooper() == Looper.getMainLooper() && timeout != 0) {
				throw new RuntimeException("Cannot be invokded in UI thread");
			}
			if (service == null) {
				synchronized (binding) {
					long startTime = 0;
					bindService();
					// Polls every 100 ms, so a timeout of 5000 allows up to 50 checks. While a
					// bind is pending, bindService issues nothing, so repeated calls only retry
					// after a failed bind.
					while (startTime < timeout && service == null) {
						bindService();
						SystemClock.sleep(100);
						startTime += 100;
					}

				}
			}
		}

		synchronized (lock) {
			if (bpcService == null) {
				if (service == null) {
					return null;
				}
				try {
					bpcService =
						IAidlChannel.Stub.asInterface(service.getBinder());
				} catch (RemoteException e) {
					return null;
				}
			}
		}

		return bpcService;
	}

	private void bindService() {

		if (service == null && !binding.get()) {

			if (context == null) {
				return;
			}

			binding.set(true);
			// Starting the service as well as binding to it keeps the service running after it is
			// unbound.
			context.startService(intent);
			if (!context.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE)) {
				binding.set(false);
			}
		}

	}
}
