/*
 * Reads the stored download records on its own thread, drops pre-downloaded ads that are no longer
 * valid, and sends the rest to the requesting client. The reply is message 100, with the list
 * under "app_list". The constructor only stores the service and the reply messenger; run does all
 * the work, from querying the DAO to closing the cursor and sending the reply.
 */
package com.jalvatia.engine;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jalvatia.data.DownloadedAppInfo;
import com.jalvatia.v4.storage.PreDownloadStore;
import com.jalvatia.v4.storage.PackageDownloadDao;
import com.jalvatia.v4.util.Logger;

import java.util.ArrayList;

class DownloadedAppsSender extends Thread {
	final JalvaTiaService service;
	ArrayList<DownloadedAppInfo> downloadedApps = new ArrayList<DownloadedAppInfo>();
	Messenger replyTo;

	DownloadedAppsSender(final JalvaTiaService service, final Messenger replyTo) {
		this.service = service;
		this.replyTo = replyTo;
	}

	@Override
	public void run() {
		final PackageDownloadDao dao = new PackageDownloadDao();
		Message msgDownloadedApps = Message.obtain(null, 100);
		Bundle bData = new Bundle();

		Cursor c = dao.queryDownloads();
		try {
			// On a null or empty cursor bData stays empty, yet the reply is still sent, with no
			// "app_list" key, so the client must cope with a missing list.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					DownloadedAppInfo appInfo = new DownloadedAppInfo();
					appInfo.setFileName(c.getString(c.getColumnIndexOrThrow("fileName")));
					String adInfo = c.getString(c.getColumnIndexOrThrow("adInfo"));
					// pre-downloaded ads are only listed when still valid
					if (adInfo != null && adInfo.indexOf("&pred=1") > -1 && true != new PreDownloadStore().isPreDownloadValid(adInfo)) {
						// A skipped row must still advance the cursor, or the loop would read the
						// same row forever.
						c.moveToNext();
						continue;
					}
					appInfo.setAdInfo(adInfo);
					downloadedApps.add(appInfo);
					c.moveToNext();
				}
				bData.putParcelableArrayList("app_list", downloadedApps);
			}
		} finally {
			// Runs even when getColumnIndexOrThrow throws on a missing column, so the cursor is
			// closed on every path.
			if (c != null) {
				c.close();
			}
		}

		msgDownloadedApps.setData(bData);
		try {
			replyTo.send(msgDownloadedApps);
		} catch (RemoteException e1) {
			Logger.error("CoCoAdSDK-JalvaTiaService", "Remote app died, we can do nothing.");
		}
	}
}
