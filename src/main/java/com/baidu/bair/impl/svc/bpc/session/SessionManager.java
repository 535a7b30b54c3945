package com.baidu.bair.impl.svc.bpc.session;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.bair.impl.svc.AppSoftInfoParcelable;
import com.baidu.bair.impl.svc.BairServiceImpl;
import com.baidu.bair.impl.svc.RuntimeParcelable;
import com.baidu.bair.impl.svc.bpc.BpcManager;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.IAidlChannel;
import com.baidu.bair.impl.svc.bpc.IAidlChannelCallback;
import com.baidu.bair.impl.svc.bpc.IResponseListener;
import com.baidu.bair.impl.svc.bpc.RequestCacheManager;

/**
 * The service side of the request bus channel: a client process registers here (which boots the
 * kernel in the service's process if it is not running yet), then its requests are handed to the
 * kernel's RequestCacheManager and the responses go back through the client's callback.
 */
public final class SessionManager extends IAidlChannel.Stub {

	private static SessionManager instance;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	private SessionManager() {
	}

	@Override
	public void register(String from, IAidlChannelCallback callback,
			AppSoftInfoParcelable appInfo, RuntimeParcelable runtime) throws RemoteException {
		Context context = BairServiceImpl.getInstance(null).context;
		if (appInfo != null && runtime != null) {
			BpcManager.getInstance().init(appInfo.info,
					BpcManager.toServiceOptions(context, runtime.info));
		}
		RequestCacheManager.getInstance().register(context, from, new CallbackListener(callback));
	}

	@Override
	public String fetchKey(BpcRequest request) throws RemoteException {
		return RequestCacheManager.getInstance().submit(request.token, request);
	}

	@Override
	public void reportMetric(int what, long subwhat, boolean updated, float progress,
			double timeUsed, String text) throws RemoteException {
	}

	@Override
	public BpcRequest fetchRequest(BpcRequest request) throws RemoteException {
		return RequestCacheManager.getInstance().queryCache(request);
	}

	@Override
	public void clearCache(String cacheName) throws RemoteException {
	}

	/**
	 * Passes the kernel's responses to the registered client.
	 */
	private static final class CallbackListener implements IResponseListener {
		private final IAidlChannelCallback callback;

		CallbackListener(IAidlChannelCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onResponse(BpcRequest response) {
			if (callback == null) {
				return;
			}
			try {
				callback.onResponse(response);
			} catch (RemoteException e) {
				// The client process is gone; its response is dropped.
			}
		}
	}
}
