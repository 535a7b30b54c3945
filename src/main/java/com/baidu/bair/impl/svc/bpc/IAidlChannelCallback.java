/*
 * Defines the reverse Binder channel, on which the service calls back into the client. onMetric
 * (code 1) carries the same six fields as IAidlChannel.reportMetric, and onResponse (code 2)
 * carries a finished request behind a 1 or 0 presence flag. Proxy writes the interface token and
 * arguments and transacts synchronously. Stub.onTransact checks the token and reads the fields
 * back in the same order before calling the implementation. There is no asInterface here;
 * IAidlChannel.Stub converts received callback binders itself, using the package-visible Proxy.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAidlChannelCallback extends IInterface
{
	public abstract void onMetric(int what, long subwhat, boolean updated,
			float progress, double timeUsed, String state) throws RemoteException;

	public abstract void onResponse(BpcRequest renderedRequest)
			throws RemoteException;

	public static abstract class Stub extends Binder implements
			IAidlChannelCallback
	{

		/**
		 * Package-visible so that IAidlChannel.Stub can wrap a callback binder that came from
		 * another process.
		 */
		static final class Proxy implements IAidlChannelCallback
		{
			private IBinder remote;

			Proxy(IBinder remote)
			{
				this.remote = remote;
			}

			public final IBinder asBinder()
			{
				return remote;
			}

			@Override
			public final void onMetric(int what, long subwhat, boolean updated,
					float progress, double timeUsed, String state)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.baidu.bair.impl.svc.bpc.IAidlChannelCallback");
					data.writeInt(what);
					data.writeLong(subwhat);
					// The boolean is sent as int 1 or 0, and Stub decodes any non-zero value as
					// true.
					data.writeInt(updated ? 1 : 0);
					data.writeFloat(progress);
					data.writeDouble(timeUsed);
					data.writeString(state);
					// Synchronous call with flags 0, so the service thread waits until the client
					// has handled the metric.
					remote.transact(1, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void onResponse(BpcRequest renderedRequest)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.baidu.bair.impl.svc.bpc.IAidlChannelCallback");
					// Presence flag so that a null request arrives as null instead of as a
					// half-read object.
					if (renderedRequest != null)
					{
						data.writeInt(1);
						renderedRequest.writeToParcel(data, 0);
					} else
					{
						data.writeInt(0);
					}
					remote.transact(2, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}

		public Stub()
		{
			// Lets queryLocalInterface return this object when the callback lives in the same
			// process as the caller.
			attachInterface(this,
					"com.baidu.bair.impl.svc.bpc.IAidlChannelCallback");
		}

		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			boolean result = true;
			switch (code)
			{
			case IBinder.INTERFACE_TRANSACTION:
			{
				reply.writeString("com.baidu.bair.impl.svc.bpc.IAidlChannelCallback");
				break;
			}
			case 1:
			{
				// Throws SecurityException if the caller wrote a different interface token.
				data.enforceInterface("com.baidu.bair.impl.svc.bpc.IAidlChannelCallback");
				int what = data.readInt();
				long subwhat = data.readLong();
				boolean update = 0 != data.readInt();
				float progress = data.readFloat();
				double time = data.readDouble();
				String text = data.readString();
				onMetric(what, subwhat, update, progress, time, text);
				reply.writeNoException();
				break;
			}

			case 2:
			{
				data.enforceInterface("com.baidu.bair.impl.svc.bpc.IAidlChannelCallback");
				BpcRequest renderedRequest;
				// A non-zero flag means a request follows; zero means onResponse receives null.
				if (0 != data.readInt())
					renderedRequest = (BpcRequest) BpcRequest.CREATOR.createFromParcel(data);
				else
					renderedRequest = null;
				this.onResponse(renderedRequest);
				reply.writeNoException();
				break;
			}

			default:
			{
				// Unknown codes go to Binder's default handling.
				result = super.onTransact(code, data, reply, flags);
			}
			}
			return result;
		}

	}

}
