/*
 * Implements the binder service whose getBinder hands callers the SessionManager instance as the
 * channel binder; report accepts its arguments and does nothing with them. A static instance holds
 * the context given when it was created.
 */
package com.baidu.bair.impl.svc;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.bair.impl.svc.bpc.session.SessionManager;

public class BairServiceImpl extends IBairService.Stub {

	public Context context;

	private static volatile BairServiceImpl instance;

	/**
	 * get BairServiceImpl instance.
	 * 
	 * @param context application ctx
	 * @return BairServiceImpl instance
	 */
	public static BairServiceImpl getInstance(Context context) {
		if (instance == null) {
			synchronized (BairServiceImpl.class) {
				instance = new BairServiceImpl(context);
			}
		}
		return instance;
	}

	/**
	 * The context is stored as given; RuntimeParcelable later reads it back through
	 * getInstance(null).
	 */
	private BairServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public final void report(int id, long value, boolean lifting, float duration,
			double richValue, String message) throws RemoteException {

	}

	@Override
	public final IBinder getBinder() throws RemoteException {
		return SessionManager.getInstance();
	}
}
