package com.alipay.mobile.datatunnel.ext;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of AlipayDataTunnelService, written out as the aidl tool would make it: a
 * bound client hands a task's parameters over and learns whether it was taken.
 */
public interface IAlipayDataTunnel extends IInterface {

	boolean startTask(Bundle parameters) throws RemoteException;

	public static abstract class Stub extends Binder implements IAlipayDataTunnel {

		private static final String DESCRIPTOR = "com.alipay.mobile.datatunnel.ext.IAlipayDataTunnel";

		/**
		 * The proxy and the stub must agree on this code.
		 */
		static final int TRANSACTION_startTask = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service object itself when bound in the same process, else a proxy that calls it
		 * through the binder; null for a null binder.
		 */
		public static IAlipayDataTunnel asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IAlipayDataTunnel) {
				return (IAlipayDataTunnel) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_startTask) {
				// Rejects a parcel written for another interface before any field is read.
				data.enforceInterface(DESCRIPTOR);
				// The int flag before the bundle tells null (0) from present (1). Proxy.startTask
				// writes the same order.
				Bundle parameters = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				boolean result = startTask(parameters);
				// Writes the no-exception header that Proxy reads with readException before it
				// reads the result.
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			// Codes other than startTask, such as the interface queries, go to Binder.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IAlipayDataTunnel {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean startTask(Bundle parameters) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (parameters != null) {
						data.writeInt(1);
						parameters.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_startTask, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					// Both parcels return to the pool even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
