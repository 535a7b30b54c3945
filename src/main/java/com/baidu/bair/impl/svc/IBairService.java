/*
 * Defines a two-method binder interface, report and getBinder, with the usual Android Stub and
 * Proxy pair. Stub receives transactions and unpacks their arguments into the local
 * implementation. Proxy wraps a remote binder and packs the same arguments in the same order
 * before sending them. Both sides must agree on the descriptor string, the transaction codes and
 * the field order, or calls fail or read wrong values.
 */
package com.baidu.bair.impl.svc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBairService extends IInterface {
	
	abstract class Stub extends Binder implements IBairService {

		public Stub() {
			attachInterface(this, "com.baidu.bair.impl.svc.IBairService");
		}

		/**
		 * Returns the object itself when the binder lives in this process, which avoids parceling,
		 * and otherwise wraps it in a Proxy; null input gives null.
		 */
		public static IBairService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin =
				obj.queryLocalInterface("com.baidu.bair.impl.svc.IBairService");
			if (((iin != null) && (iin instanceof IBairService))) {
				return ((IBairService) iin);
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
					reply.writeString("com.baidu.bair.impl.svc.IBairService");
					return true;
				}

				case TRANSACTION_report: {
					// Arguments are read in exactly the order Proxy.report writes them: int, long,
					// boolean as int, float, double, string.
					data.enforceInterface("com.baidu.bair.impl.svc.IBairService");
					int _arg0;
					_arg0 = data.readInt();
					long _arg1;
					_arg1 = data.readLong();
					boolean _arg2;
					// A boolean travels as an int, and any nonzero value reads as true.
					_arg2 = (0 != data.readInt());
					float _arg3;
					_arg3 = data.readFloat();
					double _arg4;
					_arg4 = data.readDouble();
					String _arg5;
					_arg5 = data.readString();
					this.report(_arg0, _arg1, _arg2,  _arg3, _arg4, _arg5);
					reply.writeNoException();
					return true;
				}

				case TRANSACTION_getBinder: {
					data.enforceInterface("com.baidu.bair.impl.svc.IBairService");
					IBinder _result = this.getBinder();
					reply.writeNoException();
					// The binder is written after the no-exception marker, matching Proxy's
					// readException followed by readStrongBinder.
					reply.writeStrongBinder(_result);
					return true;
				}

				default: {
					return (super.onTransact(code, data, reply, flags));
				}
			}
		}

		private static final class Proxy implements IBairService {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public void report(int id, long value, boolean lifting,
					float duration, double richValue, String message)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.baidu.bair.impl.svc.IBairService");
					_data.writeInt(id);
					_data.writeLong(value);
					_data.writeInt(((lifting) ? (1) : (0)));
					_data.writeFloat(duration);
					_data.writeDouble(richValue);
					_data.writeString(message);
					mRemote.transact(Stub.TRANSACTION_report, _data, _reply, 0);
					// readException rethrows any exception that the remote side recorded in the
					// reply.
					_reply.readException();
				}
				finally {
					// Both parcels come from a pool and are returned in finally, even when
					// transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public IBinder getBinder() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				IBinder _result;
				try {
					_data.writeInterfaceToken("com.baidu.bair.impl.svc.IBairService");
					mRemote.transact(Stub.TRANSACTION_getBinder, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readStrongBinder();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, so report is the first call code and
		 * getBinder the second; Stub and Proxy both use these constants.
		 */
		static final int TRANSACTION_report = (FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getBinder = (FIRST_CALL_TRANSACTION + 1);

	}

	void report(int id, long value, boolean lifting, float duration,
			double richValue, String message) throws RemoteException;

	IBinder getBinder() throws RemoteException;

}
