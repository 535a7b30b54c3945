package com.baidu.bair.impl.svc.bpc.binding;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.bair.ext.util.common.id.ContextIdUtil;
import com.baidu.bair.impl.svc.AppSoftInfoParcelable;
import com.baidu.bair.impl.svc.RuntimeParcelable;
import com.baidu.bair.impl.svc.ServiceConnector;
import com.baidu.bair.impl.svc.ServiceListener;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.IAidlChannel;
import com.baidu.bair.impl.svc.bpc.IAidlChannelCallback;
import com.baidu.bair.impl.svc.bpc.ICacheLayer;
import com.baidu.bair.impl.svc.bpc.ILifecycleListener;
import com.baidu.bair.impl.svc.bpc.IResponseListener;
import com.baidu.bair.impl.svc.services.ServiceManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The cross-process transport (modes 2 and 3): binds the bair service, registers this process on
 * its channel and passes requests over it. Connecting runs on its own thread; until connected,
 * requests are not taken and the queue tries again. When the service dies the queue is told
 * (onStop), and after the next connect it re-sends what was in flight (onStart).
 */
public final class ServiceBinder implements ICacheLayer {

	/** How long one connect attempt waits for the service, in ms. */
	private static final long CONNECT_TIMEOUT_MS = 5000L;

	private IResponseListener listener;

	private ILifecycleListener lifecycle;

	private String name;

	private volatile IAidlChannel channel;

	private final AtomicBoolean connecting = new AtomicBoolean(false);

	private boolean watching = false;

	/** Held here because the connector keeps its listeners weakly. */
	private final ServiceListener deathListener = new ServiceListener() {
		@Override
		public void onChanged() {
			channel = null;
			if (lifecycle != null) {
				lifecycle.onStop();
			}
		}
	};

	private final IAidlChannelCallback.Stub callback = new IAidlChannelCallback.Stub() {
		@Override
		public void onMetric(int what, long subwhat, boolean updated, float progress,
				double timeUsed, String state) {
		}

		@Override
		public void onResponse(BpcRequest response) {
			if (listener != null && response != null) {
				listener.onResponse(response);
			}
		}
	};

	@Override
	public void start() {
		connect();
	}

	@Override
	public synchronized String getName() {
		if (name == null) {
			name = ContextIdUtil.getProcessName(context());
		}
		return name;
	}

	@Override
	public BpcRequest lookup(BpcRequest request) {
		IAidlChannel c = channel;
		if (c == null) {
			connect();
			return null;
		}
		try {
			return c.fetchRequest(request);
		} catch (RemoteException e) {
			return null;
		}
	}

	@Override
	public void setListener(IResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public void setLifecycle(ILifecycleListener lifecycle) {
		this.lifecycle = lifecycle;
	}

	@Override
	public String keyFor(BpcRequest request) {
		IAidlChannel c = channel;
		if (c == null) {
			connect();
			return null;
		}
		try {
			return c.fetchKey(request);
		} catch (RemoteException e) {
			return null;
		}
	}

	/**
	 * Starts a connect attempt on its own thread unless one is running.
	 */
	private void connect() {
		if (!connecting.compareAndSet(false, true)) {
			return;
		}
		new Thread("Bair_ServiceBinder") {
			@Override
			public void run() {
				try {
					bind();
				} finally {
					connecting.set(false);
				}
			}
		}.start();
	}

	private void bind() {
		if (channel != null) {
			return;
		}
		ServiceConnector connector = ServiceConnector.getInstance(context());
		IAidlChannel c = connector.getBpcService(CONNECT_TIMEOUT_MS);
		if (c == null) {
			return;
		}
		ServiceManager manager = ServiceManager.SingletonHolder.getInstance();
		try {
			c.register(getName(), callback, new AppSoftInfoParcelable(manager.hub),
					new RuntimeParcelable(manager.runtime));
		} catch (RemoteException e) {
			return;
		}
		if (!watching) {
			synchronized (connector.listeners) {
				connector.listeners.add(new WeakReference(deathListener));
			}
			watching = true;
		}
		channel = c;
		if (lifecycle != null) {
			lifecycle.onStart();
		}
	}

	private static Context context() {
		return ServiceManager.SingletonHolder.getInstance().runtime.applicationContext;
	}
}
