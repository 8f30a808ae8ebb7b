package com.jalvatia.hound.monitor;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalvatia.hound.device.Logger;

import java.io.File;
import java.util.LinkedList;

/**
 * Downloads archives one after another: a URL comes by ArchiveMonitorUtil.DOWNLOAD_ACTION (extra
 * "url") or through the bound download queue. Its size is asked first (FetchPackageSizeRunnable,
 * message 4), then its sections are fetched side by side (ArchiveSectionDownloader, messages 0, 2
 * and 5); a complete file is reported (DownloadFeedbackReporter) and offered for install.
 */
public class ArchiveMonitorDownloadService extends Service {
	private static final String TAG = "ArchiveMonitorDownloadService";
	private static final int sectionCount = 3;

	final LinkedList<String> queue = new LinkedList<String>();
	private final Handler handler = new ArchiveHandler(this);
	private String current = null;
	private int sectionsLeft = 0;
	private boolean sectionFailed = false;

	@Override
	public IBinder onBind(Intent intent) {
		return new QueueBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ArchiveMonitorUtil.DOWNLOAD_ACTION.equals(intent.getAction())) {
			addToQueue(intent.getStringExtra("url"));
		}
		return START_NOT_STICKY;
	}

	void addToQueue(String url) {
		if (url == null) {
			return;
		}
		synchronized (queue) {
			if (queue.contains(url)) {
				return;
			}
			queue.add(url);
		}
		handler.post(new NextTask(this));
	}

	void startNext() {
		if (current != null) {
			return;
		}
		synchronized (queue) {
			current = queue.peek();
		}
		if (current == null) {
			stopSelf();
			return;
		}
		Logger.i(TAG, "download: " + current);
		new Thread(new FetchPackageSizeRunnable(this, current, handler)).start();
	}

	void onSize(String url, int size) {
		if (!url.equals(current)) {
			return;
		}
		if (size <= 0 || !ArchiveMonitorUtil.hasEnoughSpace(ArchiveMonitorUtil.getDownloadPath(), size)) {
			finishCurrent(false);
			return;
		}
		boolean wifi = ArchiveNetworkUtil.isWifiNetwork(this);
		int count = size < sectionCount ? 1 : sectionCount;
		int part = size / count;
		sectionsLeft = count;
		sectionFailed = false;
		for (int i = 0; i < count; i++) {
			int end = i == count - 1 ? size - 1 : (i + 1) * part - 1;
			new Thread(new ArchiveSectionDownloader(this, url, i * part, end, i, handler, wifi)).start();
		}
	}

	void onSectionDone(String url, int status) {
		if (!url.equals(current)) {
			return;
		}
		sectionFailed |= status != ArchiveSectionDownloader.STATUS_DOWNLOADED;
		sectionsLeft--;
		if (sectionsLeft == 0) {
			finishCurrent(!sectionFailed);
		}
	}

	private void finishCurrent(boolean complete) {
		String url = current;
		Logger.i(TAG, (complete ? "downloaded: " : "failed: ") + url);
		if (complete) {
			File apk = new File(ArchiveMonitorUtil.getDownloadPath(), Uri.decode(Uri.parse(url).getLastPathSegment()));
			ContentValues values = new ContentValues();
			values.put("status", 2);
			DownloadDatabase.getInstance(this).update("hound_config", values, "url=?", new String[] { url });
			new Thread(new FeedbackTask(this, apk, url)).start();
		}
		synchronized (queue) {
			queue.remove(url);
		}
		current = null;
		startNext();
	}

	static final class ArchiveHandler extends Handler {
		final ArchiveMonitorDownloadService service;

		ArchiveHandler(ArchiveMonitorDownloadService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ArchiveSectionDownloader.MSG_BEGIN_DOWNLOAD_SECTION:
				Logger.i(TAG, "start downloading: " + service.current);
				break;
			case ArchiveSectionDownloader.MSG_DOWNLOADING_SECTION:
				Logger.d(TAG, "section " + msg.arg1 + ": " + msg.arg2);
				break;
			case 4:
				service.onSize((String) msg.obj, msg.arg1);
				break;
			case ArchiveSectionDownloader.MSG_FINISH_DOWNLOAD_SECTION:
				service.onSectionDone((String) msg.obj, msg.arg2);
				break;
			default:
				break;
			}
		}
	}

	static final class NextTask implements Runnable {
		final ArchiveMonitorDownloadService service;

		NextTask(ArchiveMonitorDownloadService service) {
			this.service = service;
		}

		@Override
		public void run() {
			service.startNext();
		}
	}

	static final class FeedbackTask implements Runnable {
		final ArchiveMonitorDownloadService service;
		final File apk;
		final String url;

		FeedbackTask(ArchiveMonitorDownloadService service, File apk, String url) {
			this.service = service;
			this.apk = apk;
			this.url = url;
		}

		@Override
		public void run() {
			new DownloadFeedbackReporter().sendDownloadFeedback(service, apk, 0, url);
			ArchiveMonitorUtil.showInstallActivity(service, apk.getAbsolutePath(), false);
		}
	}

	static final class QueueBinder extends ArchiveDownloadQueueStub {
		final ArchiveMonitorDownloadService service;

		QueueBinder(ArchiveMonitorDownloadService service) {
			this.service = service;
		}

		@Override
		public boolean isAddedToDownloadQueue(String url) {
			synchronized (service.queue) {
				return service.queue.contains(url);
			}
		}

		@Override
		public void addToDownloadQueue(String url) {
			service.addToQueue(url);
		}

		@Override
		public int getSize() {
			synchronized (service.queue) {
				return service.queue.size();
			}
		}
	}
}
