package com.baidu.bair.impl.svc.bpc.binding;

import android.content.Context;

import com.baidu.bair.ext.util.common.id.ContextIdUtil;
import com.baidu.bair.impl.svc.bpc.BpcManager;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.ICacheLayer;
import com.baidu.bair.impl.svc.bpc.ILifecycleListener;
import com.baidu.bair.impl.svc.bpc.IResponseListener;
import com.baidu.bair.impl.svc.bpc.RequestCacheManager;
import com.baidu.bair.impl.svc.services.ServiceManager;

/**
 * The in-process transport (modes 1 and 4): requests go straight to the kernel's
 * RequestCacheManager in this process. It registers with the kernel on its first use once the
 * kernel has booted (BpcManager.init), so every request handler is attached; until then requests
 * are not taken and the queue tries again.
 */
public final class LocalRouter implements ICacheLayer {

	private IResponseListener listener;

	private String name;

	private boolean registered = false;

	@Override
	public void start() {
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
		if (!register()) {
			return null;
		}
		return RequestCacheManager.getInstance().queryCache(request);
	}

	@Override
	public void setListener(IResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public void setLifecycle(ILifecycleListener lifecycle) {
		// The kernel is in this process: the transport never drops, so there is nothing to tell.
	}

	@Override
	public String keyFor(BpcRequest request) {
		if (!register()) {
			return null;
		}
		// The kernel gets its own copy, as a binder hands one over: it reads the payload on its
		// threads while this process may still write the request out for the store.
		return RequestCacheManager.getInstance().submit(getName(), new BpcRequest(request));
	}

	/**
	 * Registers this process's listener with the kernel once it has booted; returns whether it is
	 * registered.
	 */
	private synchronized boolean register() {
		if (!registered) {
			if (!BpcManager.getInstance().isInitialized()) {
				return false;
			}
			RequestCacheManager.getInstance().register(context(), getName(), listener);
			registered = true;
		}
		return true;
	}

	private static Context context() {
		return ServiceManager.SingletonHolder.getInstance().runtime.applicationContext;
	}
}
