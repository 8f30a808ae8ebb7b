/*
 * Reads the pre-download list on its own thread and keeps only entries that are downloaded, ready
 * and not expired. It sends them to the client as message 101 under "predown_list".
 */
package com.jalvatia.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jalvatia.v4.storage.PreDownloadStore;
import com.jalvatia.v4.util.Logger;

import java.util.ArrayList;
import java.util.List;

class PreDownloadSender extends Thread {
	final JalvaTiaService service;
	ArrayList<PreDownloadData> preDownloadList = new ArrayList<PreDownloadData>();
	Messenger replyTo;

	PreDownloadSender(final JalvaTiaService service, final Messenger replyTo) {
		this.service = service;
		this.replyTo = replyTo;
	}
	
	@Override
	public void run() {
		PreDownloadStore fileHelper = new PreDownloadStore();
		Message msgPreDownload = Message
				.obtain(null, 101);
		Bundle bData = new Bundle();
		
		List<PreDownloadData> list = fileHelper.getPreDownloadList();
		// A null list sends no reply at all, so the client then gets no message 101. A non-null
		// list that filters down to nothing still sends an empty list.
		if (list != null) {
			for (PreDownloadData data : list) {
				// All three checks must pass, so an entry that is ready but still downloading, or
				// one that has expired, is left out.
				if (data.isDownloaded() && data.isReady() && !data.isExpired()) {
					preDownloadList.add(data);
				}
			}
			
			bData.putParcelableArrayList("predown_list", preDownloadList);

			msgPreDownload.setData(bData);
			try {
				replyTo.send(msgPreDownload);
			} catch (RemoteException e1) {
				Logger.error("CoCoAdSDK-JalvaTiaService",
						"Remote app died, we can do nothing.");
			}
		}
	}
}
