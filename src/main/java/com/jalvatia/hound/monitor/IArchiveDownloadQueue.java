/*
 * Binder interface with three calls: check whether a URL is in the download queue, add one, and
 * get a size.
 */
package com.jalvatia.hound.monitor;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 判断下载队列是否含有指定的包或者获取大小
 */
public interface IArchiveDownloadQueue extends IInterface {
	public boolean isAddedToDownloadQueue (String url) throws RemoteException;
	public void addToDownloadQueue(String url) throws RemoteException;
	public int getSize() throws RemoteException;
}
