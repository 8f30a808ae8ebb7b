/*
 * Binder-side stub for the download-queue interface, which a subclass completes by implementing
 * its three methods. The constructor registers this object under the interface descriptor.
 * asInterface then hands a caller in the same process that object directly, and wraps any other
 * binder in an ArchiveDownloadQueueProxy. onTransact turns each incoming call code into a call on
 * the subclass, reading the url argument from the request parcel and writing the result into the
 * reply.
 */
package com.jalvatia.hound.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载队列启动服务存根
 */
public abstract class ArchiveDownloadQueueStub extends Binder implements IArchiveDownloadQueue{
	public  ArchiveDownloadQueueStub() {
		// Registering here is what lets queryLocalInterface in asInterface find this object when
		// caller and service share a process.
		attachInterface(this, "com.jalvatia.hound.monitor.IArchiveDownloadQueue");
	}
	/**
	 * 将 IBinder 转为 IArchiveDownloadQueue
	 * @param binder IBinder
	 * @return IArchiveDownloadQueue
	 */
	public static IArchiveDownloadQueue asInterface(IBinder binder){
		if (binder == null) {
			return null;
		}
		IInterface obj = binder.queryLocalInterface("com.jalvatia.hound.monitor.IArchiveDownloadQueue");
		if (obj != null && obj instanceof IArchiveDownloadQueue) {
			return (IArchiveDownloadQueue)obj;
		}
		// The binder belongs to another process, so calls go through the proxy and arrive at
		// onTransact on the other side.
		return new ArchiveDownloadQueueProxy(binder);
	}
	@Override
	public IBinder asBinder() {
		return this;
	}
	/*
	 * The three static final int below are the ID of aidl function
	 */
	static final int TRANSACTION_isAddedToDownloadQueue = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_addToDownloadQueue = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_getSize = IBinder.FIRST_CALL_TRANSACTION + 2;

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case IBinder.INTERFACE_TRANSACTION:{
			// Answers a descriptor query with the same string the other cases enforce.
			reply.writeString("com.jalvatia.hound.monitor.IArchiveDownloadQueue");
			return true;
		}
		case TRANSACTION_isAddedToDownloadQueue:{
			// enforceInterface checks the descriptor the caller wrote at the head of the parcel
			// and throws SecurityException on a mismatch, so it must run before the url is read.
			data.enforceInterface("com.jalvatia.hound.monitor.IArchiveDownloadQueue");
			String url = data.readString();
			boolean isUrlInQueue = isAddedToDownloadQueue(url);
			reply.writeNoException();
			// The boolean travels as an int, 1 for true and 0 for false.
			reply.writeInt(isUrlInQueue ? 1 : 0);
			return true;
		}
		case TRANSACTION_addToDownloadQueue:{
			data.enforceInterface("com.jalvatia.hound.monitor.IArchiveDownloadQueue");
			String url = data.readString();
			addToDownloadQueue(url);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getSize:{
			data.enforceInterface("com.jalvatia.hound.monitor.IArchiveDownloadQueue");
			int size = getSize();
			reply.writeNoException();
			reply.writeInt(size);
			return true;
		}
		default:
				// Unknown codes fall through to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
		}
	}

}
