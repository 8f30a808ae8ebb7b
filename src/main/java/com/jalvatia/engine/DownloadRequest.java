package com.jalvatia.engine;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import com.jalvatia.v4.notification.NotificationBuilder;
import com.jalvatia.v4.storage.DownloadDao;
import com.jalvatia.v4.u.ToastMessages;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.apache.http.client.methods.HttpGet;

/**
 * One file to download. start() asks the server for the size, splits the file into ranges that
 * DownloadRangeTask workers fetch on the executor into directory/fileName, and sums what they
 * report. The manager's handler hears: 0 started, 1 progress (every 10%), 2 notification update,
 * 3 finished, 4 failed (arg1 = error code), 8 canceled; obj is the notification.
 * A download's row (state, size, failures, bytes per range) lets it resume where it stopped.
 */
public class DownloadRequest {
	private static final String TAG = "CoCoAdSDK-DownloadRequest";
	/**
	 * Files shorter than rangeCount × minRangeSize (3 × 512 KiB = 1,572,864 bytes) are fetched as
	 * one range.
	 */
	private static final int rangeCount = 3;
	private static final long minRangeSize = 512 * 1024;

	private final Context context;
	final Uri uri;
	/** Receives the workers' messages: 0 bytes (arg1), 1 range done, 2 canceled, 3 error (arg1). */
	final Handler handler;
	private final Handler managerHandler;
	private final ExecutorService executor;
	private Priority priority;
	private int id;
	long fileSize;
	private final String adInfo;
	private int state;
	private String packageName;
	private final String version;
	private int failedCount;
	private final boolean wifiOnly;
	private final boolean preDownload;
	final String directory;
	final String fileName;
	final Object lock = new Object();
	boolean canceled = false;

	private boolean userCanceled = false;
	private int error = -1;
	private int running = 0;
	/** From start() until the attempt ends (finished, failed or cancelled). */
	private boolean active = false;
	private long[] rangeBytes = new long[0];
	private int reportedPercent = 0;
	private int shownPercent = 0;
	private NotificationBuilder notification = null;

	public DownloadRequest(Context context, Uri uri, Handler handler, ExecutorService executor, Priority priority, int id,
			int total, String adInfo, int status, String packageName, String version, int failedCount, boolean wifiOnly,
			boolean preDownload) {
		this.context = context;
		this.uri = uri;
		this.managerHandler = handler;
		// The workers' handler shares the manager's looper, so onProbed and onWorkerMessage run on
		// that one thread, which alone touches running, rangeBytes and the percents.
		this.handler = new RequestHandler(handler.getLooper(), this);
		this.executor = executor;
		this.priority = priority;
		this.id = id;
		this.fileSize = total;
		this.adInfo = adInfo;
		this.state = status;
		this.packageName = packageName;
		this.version = version;
		this.failedCount = failedCount;
		this.wifiOnly = wifiOnly;
		this.preDownload = preDownload;
		this.directory = FileUtils.getDownloadDir();
		// The fragment is not part of the path, so "#pkg=.." never enters the file name.
		this.fileName = Uri.decode(uri.getLastPathSegment());
	}

	/** A new download asked on network type networkType; one asked on Wi-Fi waits for Wi-Fi. */
	public DownloadRequest(Context context, Uri uri, Handler handler, ExecutorService executor, Priority priority,
			String adInfo, String packageName, String version, int failedCount, int networkType, boolean preDownload) {
		this(context, uri, handler, executor, priority, -1, 0, adInfo, DownloadState.idle, packageName, version,
				failedCount, networkType == NetworkType.WIFI, preDownload);
	}

	static void applyRangeHeader(DownloadRequest owner, HttpGet request, int from, int to) {
		// Both ends are inclusive: from 0 to 524287 asks for 524288 bytes.
		request.addHeader("Range", "bytes=" + from + "-" + to);
		Logger.debug(TAG, "request " + owner.getId() + " range:" + from + "-" + to);
	}

	public void start() {
		// Each attempt starts with no cancel and no error left from the one before.
		active = true;
		synchronized (lock) {
			canceled = false;
		}
		userCanceled = false;
		error = -1;
		ContentValues values = new ContentValues();
		values.put("download_status", DownloadState.downloading);
		// Without a row, the inserted row's id becomes the key for the row, the notification and
		// the PendingIntent request codes, so it must exist before the notification is built.
		if (id == -1) {
			values.put("url", getUrl());
			values.put("file_name", fileName);
			values.put("adInfo", adInfo);
			values.put("total_size", fileSize);
			values.put("pkg_name", packageName);
			values.put("version", version);
			values.put("failed_count", failedCount);
			id = (int) new DownloadDao().insert(values);
		} else {
			new DownloadDao().update(values, "_id=?", new String[] { String.valueOf(id) });
		}
		notification = new NotificationBuilder(context);
		notification.setTitle(fileName);
		notification.setContentText(ToastMessages.downloadingText);
		notification.setTicker(ToastMessages.downloadPrefix + " " + fileName);
		notification.setSmallIcon(android.R.drawable.stat_sys_download);
		notification.setProgress(100, 0, true);
		Intent dismiss = new Intent(EngineConfig.actionDownloadProgressDismiss);
		dismiss.setPackage(context.getPackageName());
		dismiss.putExtra("id", id);
		notification.setDeleteIntent(PendingIntent.getBroadcast(context, id, dismiss,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		managerHandler.obtainMessage(0, notification).sendToTarget();
		// The probe does network I/O on the executor and returns its result as message 10.
		executor.execute(new SizeProbe(this));
	}

	/** Asks the server for the file's size (first bytes of a range request); returns an error code or -1. */
	int probeSize() {
		// A size already stored skips the probe when resuming.
		if (fileSize > 0) {
			return -1;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getUrl()).openConnection();
			conn.setConnectTimeout(TimeoutConfig.shortTimeout);
			conn.setReadTimeout(TimeoutConfig.longTimeout);
			conn.setRequestProperty("User-Agent", DownloadManager.userAgent);
			// A server that takes ranges answers 206 with "bytes 0-1048575/1048576", whose part
			// after '/' is the whole size; a 200 gives it as Content-Length.
			conn.setRequestProperty("Range", "bytes=0-");
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				return 2108;
			}
			String type = conn.getContentType();
			if (type == null || !type.startsWith("application")) {
				return 2112;
			}
			long size = -1;
			String range = conn.getHeaderField("Content-Range");
			if (status == HttpURLConnection.HTTP_PARTIAL && range != null && range.lastIndexOf('/') != -1) {
				size = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
			} else {
				// getContentLength is -1 when the length is absent or above Integer.MAX_VALUE,
				// which gives 2113.
				size = conn.getContentLength();
			}
			if (size <= 0) {
				return 2113;
			}
			fileSize = size;
			return -1;
		} catch (NumberFormatException e) {
			return 2113;
		} catch (IOException e) {
			Logger.warn(TAG, "size probe failed:" + e.getMessage());
			return 2102;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** On the manager's looper once the size is known: checks the disk and starts the workers. */
	void onProbed(int probeResult) {
		// A cancel during the probe is handled here, since no worker is running to report it.
		if (userCanceled) {
			onCanceled();
			return;
		}
		if (probeResult != -1) {
			onFailed(probeResult);
			return;
		}
		File dir = new File(directory);
		if (!FileUtils.isExternalStorageAvailable() || !dir.isDirectory()) {
			onFailed(2107);
			return;
		}
		File target = new File(getFilePath());
		// Bytes already in the file count as free, since they are written over: 10 MB needed, 4 MB
		// held and 6 MB free is enough.
		long held = target.exists() ? target.length() : 0;
		if (new StatFs(directory).getAvailableBytes() + held < fileSize) {
			onFailed(2110);
			return;
		}
		int count = fileSize < minRangeSize * rangeCount ? 1 : rangeCount;
		long[] received = loadRanges(count, target.exists());
		rangeBytes = new long[count];
		// With 3,000,001 bytes, part is 1,000,000 and the ranges are 0-999999, 1000000-1999999 and
		// 2000000-3000000; the last takes the remainder.
		long part = fileSize / count;
		running = 0;
		for (int i = 0; i < count; i++) {
			long from = i * part;
			long to = i == count - 1 ? fileSize - 1 : (i + 1) * part - 1;
			// A range already complete is counted as received and gets no worker.
			if (received[i] >= to - from + 1) {
				rangeBytes[i] = to - from + 1;
				continue;
			}
			running++;
			executor.execute(new DownloadRangeTask(this, i, from, to, received[i]));
		}
		saveProgress(DownloadState.downloading);
		// Every range was complete from a previous run, so it ends without a download.
		if (running == 0) {
			onFinished();
		}
	}

	/** Bytes held per range from the last run, or zeros when the file or the record is gone. */
	private long[] loadRanges(int count, boolean fileExists) {
		long[] received = new long[count];
		String saved = new DownloadDao().queryRanges(id);
		// Saved counts are used only while the file exists and the range count matches; otherwise
		// every range starts from zero.
		if (fileExists && !TextUtils.isEmpty(saved)) {
			String[] parts = saved.split(",");
			if (parts.length == count) {
				for (int i = 0; i < count; i++) {
					received[i] = Long.parseLong(parts[i]);
				}
			}
		}
		return received;
	}

	private long getReceived() {
		long total = 0;
		for (long bytes : rangeBytes) {
			total += bytes;
		}
		return total;
	}

	private void saveProgress(int status) {
		StringBuilder ranges = new StringBuilder();
		for (int i = 0; i < rangeBytes.length; i++) {
			// Stored as "524288,0,1048576", one count per range, in the form loadRanges reads
			// back.
			ranges.append(i == 0 ? "" : ",").append(rangeBytes[i]);
		}
		ContentValues values = new ContentValues();
		values.put("download_status", status);
		values.put("total_size", fileSize);
		values.put("failed_count", failedCount);
		values.put("ranges", ranges.toString());
		new DownloadDao().update(values, "_id=?", new String[] { String.valueOf(id) });
	}

	/** A worker's message, on the manager's looper. */
	void onWorkerMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// arg1 is the bytes just received, arg2 the range index.
			rangeBytes[msg.arg2] += msg.arg1;
			int percent = fileSize > 0 ? (int) (getReceived() * 100 / fileSize) : 0;
			// The notification changes only when the percent rises: 1,500,000 of 3,000,000 bytes
			// is 50.
			if (percent > shownPercent && notification != null) {
				shownPercent = percent;
				notification.setProgress(100, percent, false);
				if (percent >= reportedPercent + 10) {
					// reportedPercent stays a multiple of 10: from 20, reaching 34 sets it to 30,
					// saves the row and sends 1.
					reportedPercent = percent - percent % 10;
					saveProgress(DownloadState.downloading);
					managerHandler.obtainMessage(1, notification).sendToTarget();
				} else {
					managerHandler.obtainMessage(2, notification).sendToTarget();
				}
			}
			// Byte reports end no worker, so running is left alone.
			return;
		case 3:
			// The first error is kept; errors from workers stopped by the raised flag do not
			// replace it.
			if (error == -1) {
				error = msg.arg1;
			}
			synchronized (lock) {
				canceled = true;
			}
			break;
		default:
			break;
		}
		// Every other message ends one worker; the outcome is decided only when the last one has
		// reported.
		running--;
		if (running > 0) {
			return;
		}
		// An error outranks a user cancel, and a cancel outranks completion; all workers done with
		// bytes missing is 2105.
		if (error != -1) {
			onFailed(error);
		} else if (userCanceled) {
			onCanceled();
		} else if (getReceived() == fileSize) {
			onFinished();
		} else {
			onFailed(2105);
		}
	}

	private void onFinished() {
		Logger.info(TAG, "download finished:" + getFilePath());
		Intent click = new Intent(EngineConfig.actionDownloadFinishPending);
		click.setPackage(context.getPackageName());
		click.putExtra("full_path", getFilePath());
		click.putExtra("pkg_name", packageName);
		notification.setContentText(ToastMessages.downloadDone);
		notification.setProgress(0, 0, false);
		notification.setSmallIcon(android.R.drawable.stat_sys_download_done);
		notification.setAutoCancel(true);
		notification.setContentIntent(PendingIntent.getBroadcast(context, id, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		managerHandler.obtainMessage(3, notification).sendToTarget();
	}

	private void onFailed(int code) {
		Logger.warn(TAG, "download failed:" + code);
		// id stays -1 only when no row was written, so there is nothing to save.
		if (id != -1) {
			saveProgress(DownloadState.failed);
		}
		managerHandler.obtainMessage(4, code, 0).sendToTarget();
	}

	private void onCanceled() {
		active = false;
		state = DownloadState.paused;
		saveProgress(DownloadState.paused);
		managerHandler.sendEmptyMessage(8);
	}

	/** Stops the running download; the manager hears 8 once the workers have stopped. */
	public void cancel() {
		// Only raises the flags; onProbed or the last worker's message sends 8.
		userCanceled = true;
		synchronized (lock) {
			canceled = true;
		}
	}

	/** Ends a failed attempt: counted, and the request waits in the queue for another try. */
	public void finish() {
		active = false;
		// The count is saved with the row, so it survives restarts.
		failedCount++;
		state = DownloadState.failed;
		if (id != -1) {
			saveProgress(DownloadState.failed);
		}
	}

	public void release() {
		// Drops worker messages still queued so they reach the request no more.
		handler.removeCallbacksAndMessages(null);
		notification = null;
	}

	public boolean isActive() {
		return active;
	}

	public int getId() {
		return id;
	}

	public int getNotificationId() {
		return id;
	}

	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	/** DownloadState: idle for a new request, else how its last run ended. */
	public int getState() {
		return state;
	}

	public boolean isPreDownload() {
		return preDownload;
	}

	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public String getFilePath() {
		return directory + File.separator + fileName;
	}

	public String getUrl() {
		return uri.toString();
	}

	public Uri getDownloadUri() {
		return uri;
	}

	public Uri getAppUri() {
		return uri;
	}

	public String getBaseParams() {
		return adInfo;
	}

	public String getApkId() {
		return fileName;
	}

	public String getReportUrl() {
		return DownloadUrlBuilder.buildDownloadUrl(this, EventCode.eventCode22, 2109);
	}

	public int getFailedCount() {
		return failedCount;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public PackageInfo getPackageInfo() {
		return context.getPackageManager().getPackageArchiveInfo(getFilePath(), 0);
	}

	@Override
	public String toString() {
		return "DownloadRequest[id=" + id + ", url=" + uri + ", priority=" + priority + ", state=" + state + ", pre="
				+ preDownload + "]";
	}

	static final class RequestHandler extends Handler {
		final DownloadRequest request;

		RequestHandler(Looper looper, DownloadRequest request) {
			super(looper);
			this.request = request;
		}

		@Override
		public void handleMessage(Message msg) {
			// 10 is the size probe's result; every other what comes from a worker.
			if (msg.what == 10) {
				request.onProbed(msg.arg1);
			} else {
				request.onWorkerMessage(msg);
			}
		}
	}

	static final class SizeProbe implements Runnable {
		final DownloadRequest request;

		SizeProbe(DownloadRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			int result = request.probeSize();
			request.handler.obtainMessage(10, result, 0).sendToTarget();
		}
	}
}
