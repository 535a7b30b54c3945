package com.baidu.bair.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the plugin manager service: install, uninstall, start and stop a plugin.
 */
public interface IPluginManager extends IInterface {

	abstract class Stub extends Binder implements IPluginManager {

		private static final String DESCRIPTOR = "com.baidu.bair.aidl.IPluginManager";

		static final int TRANSACTION_installPlugin = (FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_uninstallPlugin = (FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_startPlugin = (FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_stopPlugin = (FIRST_CALL_TRANSACTION + 3);

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPluginManager asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IPluginManager))) {
				return ((IPluginManager) iin);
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

				case TRANSACTION_installPlugin: {
					data.enforceInterface(DESCRIPTOR);
					int _result = this.installPlugin(data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}

				case TRANSACTION_uninstallPlugin: {
					data.enforceInterface(DESCRIPTOR);
					this.uninstallPlugin(data.readString());
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_startPlugin: {
					data.enforceInterface(DESCRIPTOR);
					int _result = this.startPlugin(data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}

				case TRANSACTION_stopPlugin: {
					data.enforceInterface(DESCRIPTOR);
					this.stopPlugin(data.readString());
					reply.writeNoException();
					return true;
				}

				default: {
					return (super.onTransact(code, data, reply, flags));
				}
			}
		}

		private static final class Proxy implements IPluginManager {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public int installPlugin(String pluginPath) throws RemoteException {
				return call(Stub.TRANSACTION_installPlugin, pluginPath, true);
			}

			public void uninstallPlugin(String pluginId) throws RemoteException {
				call(Stub.TRANSACTION_uninstallPlugin, pluginId, false);
			}

			public int startPlugin(String pluginId) throws RemoteException {
				return call(Stub.TRANSACTION_startPlugin, pluginId, true);
			}

			public void stopPlugin(String pluginId) throws RemoteException {
				call(Stub.TRANSACTION_stopPlugin, pluginId, false);
			}

			/**
			 * Sends one String argument and reads the int result when the call has one.
			 */
			private int call(int code, String arg, boolean hasResult) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(arg);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
					return hasResult ? _reply.readInt() : 0;
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	int installPlugin(String pluginPath) throws RemoteException;

	void uninstallPlugin(String pluginId) throws RemoteException;

	int startPlugin(String pluginId) throws RemoteException;

	void stopPlugin(String pluginId) throws RemoteException;

}
