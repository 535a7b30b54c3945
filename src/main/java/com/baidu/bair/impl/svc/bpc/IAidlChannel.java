/*
 * Defines a Binder IPC contract for a request channel with five calls. Proxy runs in the client:
 * it writes the interface token and arguments into a Parcel, sends them with a fixed transaction
 * code, then reads back an exception status and any result. Stub runs in the service: onTransact
 * reads the same fields in the same order and calls the matching abstract method, so the write
 * order in each Proxy method must match the read order in its case. The codes are 1 reportMetric,
 * 2 fetchKey, 3 fetchRequest, 4 register and 5 clearCache. A nullable Parcelable argument is
 * preceded by an int flag, 1 for present and 0 for null.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.bair.impl.svc.AppSoftInfoParcelable;
import com.baidu.bair.impl.svc.RuntimeParcelable;

/**
 * Channel from a client to the service; each method is one synchronous transaction.
 */
public interface IAidlChannel extends IInterface {
	/**
	 * Passes the caller's callback binder so the service can later call IAidlChannelCallback on
	 * the client.
	 */
	public abstract void register(String from, IAidlChannelCallback callback,
			AppSoftInfoParcelable appInfo, RuntimeParcelable runtime)
			throws RemoteException;

	public abstract String fetchKey(BpcRequest request)
			throws RemoteException;

	public abstract void reportMetric(int what, long subwhat, boolean updated,
			float progress, double timeUsed, String text)
			throws RemoteException;

	public abstract BpcRequest fetchRequest(
			BpcRequest request) throws RemoteException;

	public abstract void clearCache(String cacheName) throws RemoteException;

	/**
	 * Service-side base: a subclass implements the five methods, and onTransact unpacks incoming
	 * calls into them.
	 */
	public static abstract class Stub extends Binder implements IAidlChannel {

		private static final class Proxy implements IAidlChannel {

			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final void reportMetric(int what, long subwhat,
					boolean updated, float progress, double timeUsed,
					String text) throws RemoteException {
				// Both parcels come from the Parcel pool and are recycled in finally, so they go
				// back even when transact throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.baidu.bair.impl.svc.bpc.IAidlChannel");
					data.writeInt(what);

					data.writeLong(subwhat);
					// A boolean goes over the wire as int 1 or 0, and Stub decodes it with 0 !=
					// readInt.
					data.writeInt(updated ? 1 : 0);
					data.writeFloat(progress);
					data.writeDouble(timeUsed);
					data.writeString(text);

					// Flag 0 makes the call synchronous, so this blocks until the service has
					// handled code 1 and filled the reply.
					remote.transact(1, data, reply, 0);
					// Rethrows any exception the service reported in the reply; for this void call
					// it is the only thing read back.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void clearCache(String cacheName)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.baidu.bair.impl.svc.bpc.IAidlChannel");
					data.writeString(cacheName);
					remote.transact(5, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String fetchKey(BpcRequest request)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.baidu.bair.impl.svc.bpc.IAidlChannel");
					// Presence flag first, so the service can tell a null request from an empty
					// one before reading any request fields.
					if (request != null) {
						data.writeInt(1);
						request.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(2, data, reply, 0);
					reply.readException();
					// The string follows the exception status in the reply, which is the order
					// Stub case 2 writes it.
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final BpcRequest fetchRequest(
					BpcRequest request) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.baidu.bair.impl.svc.bpc.IAidlChannel");
					if (request != null) {
						data.writeInt(1);
						request.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					remote.transact(3, data, reply, 0);

					reply.readException();
					BpcRequest ret;
					// The reply uses the same presence flag as the arguments; 0 means the service
					// returned null.
					if (0 != reply.readInt())
						ret = (BpcRequest) BpcRequest.CREATOR.createFromParcel(reply);
					else
						ret = null;

					return ret;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void register(String from,
					IAidlChannelCallback callback,
					AppSoftInfoParcelable appInfo, RuntimeParcelable runtime)
					throws RemoteException {

				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.baidu.bair.impl.svc.bpc.IAidlChannel");
					data.writeString(from);
					// The callback travels as a strong binder; null is written as a null binder,
					// and Stub case 4 turns that back into a null callback.
					data.writeStrongBinder((callback != null) ? callback
							.asBinder() : null);

					// Two optional Parcelables are written in a fixed order: app info, then
					// runtime, each with its own presence flag.
					if (appInfo != null) {
						data.writeInt(1);
						appInfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					if (runtime != null) {
						data.writeInt(1);
						runtime.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(4, data, reply, 0);

					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		public Stub() {
			// Registers this object under the descriptor so that queryLocalInterface in the same
			// process returns it directly.
			attachInterface(this, "com.baidu.bair.impl.svc.bpc.IAidlChannel");
		}

		/**
		 * Gives callers an IAidlChannel for any binder: null for null, the object itself when it
		 * lives in this process, otherwise a new Proxy.
		 */
		public static IAidlChannel asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = (IInterface) binder
					.queryLocalInterface("com.baidu.bair.impl.svc.bpc.IAidlChannel");

			// A local match skips parceling entirely and calls the implementation directly.
			if (iin != null && iin instanceof IAidlChannel) {
				return (IAidlChannel) iin;
			}
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean result = true;
			switch (code) {

			// Answers the framework's descriptor query with the interface name.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.baidu.bair.impl.svc.bpc.IAidlChannel");
				break;
			case 1: {
				// Checks the token written by Proxy; Parcel.enforceInterface throws
				// SecurityException when it does not match.
				data.enforceInterface("com.baidu.bair.impl.svc.bpc.IAidlChannel");

				int what = data.readInt();

				long subwhat = data.readLong();
				// Any non-zero int decodes as true, matching the 1 or 0 written by Proxy.
				boolean update = 0 != data.readInt();
				float progress = data.readFloat();
				double time = data.readDouble();
				String text = data.readString();

				reportMetric(what, subwhat, update, progress, time, text);
				reply.writeNoException();
				break;
			}
			case 2: {
				data.enforceInterface("com.baidu.bair.impl.svc.bpc.IAidlChannel");

				String id;

				BpcRequest bitmapRequest;
				if (0 != data.readInt()) {
					bitmapRequest = BpcRequest.CREATOR.createFromParcel(data);
				} else {
					bitmapRequest = null;
				}
				id = fetchKey(bitmapRequest);
				// The no-exception marker must precede the result, because Proxy calls
				// readException before readString.
				reply.writeNoException();
				reply.writeString(id);
				break;
			}
			case 3: {
				data.enforceInterface("com.baidu.bair.impl.svc.bpc.IAidlChannel");

				BpcRequest returnedRequest;	
				BpcRequest bitmapRequest;
				if (0 != data.readInt()) {
					bitmapRequest = BpcRequest.CREATOR.createFromParcel(data);
				} else {
					bitmapRequest = null;
				}

				returnedRequest = fetchRequest(bitmapRequest);
				reply.writeNoException();
				if (returnedRequest != null) {
					reply.writeInt(1);
					// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking this as a return
					// value rather than an argument.
					returnedRequest.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}

				break;
			}
			case 4: {
				data.enforceInterface("com.baidu.bair.impl.svc.bpc.IAidlChannel");
				String pluginId = data.readString();
				IBinder fromBinder = data.readStrongBinder();
				IAidlChannelCallback feCallback;
				// Turns the received binder back into a callback: null stays null, a same-process
				// object is used as is, and anything else is wrapped in the callback Proxy.
				if (fromBinder == null) {
					feCallback = null;
				} else {
					IInterface localIface = fromBinder
							.queryLocalInterface("com.baidu.bair.impl.svc.bpc.IAidlChannelCallback");
					if (localIface != null
							&& localIface instanceof IAidlChannelCallback) {
						feCallback = (IAidlChannelCallback) localIface;
					} else {
						feCallback = new IAidlChannelCallback.Stub.Proxy(
								fromBinder);
					}
				}
				AppSoftInfoParcelable softParcel;
				// Fields are read in the order Proxy.register wrote them: from, callback binder,
				// app info, runtime.
				if (0 != data.readInt()) {
					softParcel = AppSoftInfoParcelable.CREATOR
							.createFromParcel(data);
				} else {
					softParcel = null;
				}

				RuntimeParcelable runtimeParcelable;
				if (0 != data.readInt()) {
					runtimeParcelable = RuntimeParcelable.CREATOR
							.createFromParcel(data);
				} else {
					runtimeParcelable = null;
				}
				register(pluginId, feCallback, softParcel, runtimeParcelable);
				reply.writeNoException();
				break;
			}
			case 5: {
				data.enforceInterface("com.baidu.bair.impl.svc.bpc.IAidlChannel");
				String cacheName = data.readString();
				clearCache(cacheName);
				reply.writeNoException();
				break;
			}
			default:
				// Codes outside 1 to 5 fall through to Binder's default handling, which decides
				// the return value.
				result = super.onTransact(code, data, reply, flags);
				break;
			}

			return result;
		}

	}

}
