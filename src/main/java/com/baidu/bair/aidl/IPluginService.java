package com.baidu.bair.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a plugin host service: exit() ends the plugin's process.
 */
public interface IPluginService extends IInterface {

	abstract class Stub extends Binder implements IPluginService {

		private static final String DESCRIPTOR = "com.baidu.bair.aidl.IPluginService";

		static final int TRANSACTION_exit = (FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPluginService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IPluginService))) {
				return ((IPluginService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}

				case TRANSACTION_exit: {
					data.enforceInterface(DESCRIPTOR);
					this.exit();
					reply.writeNoException();
					return true;
				}

				default: {
					return (super.onTransact(code, data, reply, flags));
				}
			}
		}

		private static final class Proxy implements IPluginService {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public void exit() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_exit, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	void exit() throws RemoteException;

}
