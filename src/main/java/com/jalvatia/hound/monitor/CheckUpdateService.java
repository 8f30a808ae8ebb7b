package com.jalvatia.hound.monitor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalvatia.hound.Hound;
import com.jalvatia.hound.device.Logger;
import com.jalvatia.hound.response.UploadInfo;

import java.util.Timer;

/**
 * Asks the scan server once a day (CheckUpdateTimerTask) what to do: "up" = "1" uploads the
 * installed apps, a non-empty "update" is the address of an archive to download.
 */
public class CheckUpdateService extends Service {
	private static final String TAG = "CheckUpdateService";
	private static final long day = 24L * 60 * 60 * 1000;
	private Timer timer = null;
	private final BroadcastReceiver installReceiver = new InstallReceiver();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (TextUtils.isEmpty(ScanConfig.getInstance(this).getString("app", ""))) {
			ArchiveMonitorUtil.initMonitorConfigs(this, Hound.getPid(this), ArchiveMonitorUtil.getPackageVersionName(this));
		}
		IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		added.addDataScheme("package");
		registerReceiver(installReceiver, added);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (timer == null) {
			timer = new Timer("CheckUpdate", true);
			timer.schedule(new CheckUpdateTimerTask(this), 0, day);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(installReceiver);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	void checkUpdateDaily() {
		String url = ArchiveMonitorUtil.getScanUrl(this);
		if (url == null) {
			return;
		}
		UploadInfo info = new UploadInfo();
		info.parse(new ArchiveNetworkUtil().performRequest(url, null, false, null, null));
		Logger.i(TAG, "state:" + info.getState() + ", up:" + info.getUpload() + ", update:" + info.getUpdate());
		if ("1".equals(info.getUpload())) {
			uploadInstalledApps(this);
		}
		if (!TextUtils.isEmpty(info.getUpdate())) {
			Intent download = new Intent(this, ArchiveMonitorDownloadService.class);
			download.setAction(ArchiveMonitorUtil.DOWNLOAD_ACTION);
			download.putExtra("url", info.getUpdate());
			startService(download);
		}
	}

	/** Uploads the launchable apps (zlib), and again only when the list changed. */
	public static void uploadInstalledApps(Context context) {
		String apps = ArchiveMonitorUtil.getInstalledAppList(context);
		String md5 = ArchiveMonitorUtil.getMD5AppList(apps);
		ScanConfig config = ScanConfig.getInstance(context);
		if (md5 == null || md5.equals(config.getString("applist_md5", null))) {
			return;
		}
		String url = ArchiveMonitorUtil.URL_UPLOAD_INSTALLED_APPS + "&app=" + config.getString("app", "") + "&md5=" + md5;
		if (new ArchiveNetworkUtil().performRequest(url, null, true, null, apps.getBytes()) != null) {
			config.setString("applist_md5", md5);
		}
	}

	/** An installed package: its install report, the reports still unsent, and its archive deleted. */
	static final class InstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread(new InstallTask(context.getApplicationContext(), intent.getData().getSchemeSpecificPart())).start();
		}
	}

	static final class InstallTask implements Runnable {
		final Context context;
		final String packageName;

		InstallTask(Context context, String packageName) {
			this.context = context;
			this.packageName = packageName;
		}

		@Override
		public void run() {
			DownloadFeedbackReporter reporter = new DownloadFeedbackReporter();
			reporter.sendInstallFeedback(context, packageName);
			reporter.sendDownloadInstalledFeedback(context);
			ArchiveMonitorUtil.deleteApkFileByPackageName(context, packageName);
		}
	}
}
