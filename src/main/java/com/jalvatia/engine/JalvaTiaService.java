package com.jalvatia.engine;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jalvatia.hound.monitor.CheckUpdateService;
import com.jalvatia.v4.b.ConfigCallback;
import com.jalvatia.v4.b.g;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;

/**
 * The download service the clients bind to (action "com.jalvatia.service"). Its ServiceHandler
 * takes the clients' requests: downloads go to the DownloadManager, reports to the
 * ReportSubmitter, the built-in app to a BuiltInAppHandler on its own thread. Each request is
 * answered with an acknowledgement so the client sends its next one.
 */
public class JalvaTiaService extends Service {
	private static final String TAG = "CoCoAdSDK-JalvaTiaService";

	DownloadManager downloadController;
	ReportSubmitter reporter;
	HandlerThread builtInAppThread;
	BuiltInAppHandler builtInAppHandler;
	Handler handler;
	PackageManager packageManager;
	private Messenger messenger;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(TAG, "onCreate");
		FileUtils.init(this);
		packageManager = getPackageManager();
		// Created before the Messenger and the DownloadManager, which both take it.
		handler = new ServiceHandler(this);
		messenger = new Messenger(handler);
		reporter = ReportSubmitter.getInstance(this);
		downloadController = DownloadManager.getInstance(this, handler);
		downloadController.initialize();
		ConfigCallback callback = new ServiceCallbackAdapter(this);
		g.init(this, EngineConfig.appKey);
		g.setConfigCallback(EngineConfig.appKey, callback);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A client that asked for this restart (after another app's service stopped) tells the
		// others to bind again.
		if (intent != null && intent.getBooleanExtra("restart_by_me", false)) {
			sendBroadcast(new Intent(EngineConfig.actionServiceRestartComplete));
		}
		// The system recreates the service after killing it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		Logger.info(TAG, "onDestroy");
		downloadController.uninitialize();
		if (builtInAppThread != null) {
			// The built-in app thread must not outlive the service.
			builtInAppThread.quit();
		}
		super.onDestroy();
	}

	/**
	 * Acknowledges the client's request with what=ack. A client of a newer SDK is asked (1000) to
	 * restart the service with its own copy; this one then stops.
	 */
	void addClient(Message msg, int ack) {
		Messenger client = msg.replyTo;
		if (client == null) {
			return;
		}
		// The acknowledgement goes first so the client can send its next request before any stop.
		reply(client, ack);
		// A client that sends no version counts as this one, so only a newer one makes the service
		// stop.
		int clientVersion = msg.getData().getInt("client_version", EngineConfig.serviceVersion);
		if (clientVersion > EngineConfig.serviceVersion) {
			Logger.info(TAG, "client version " + clientVersion + " is newer, ready to stop");
			reply(client, 1000);
			// Broadcast before stopSelf so the clients learn of the stop while the service is
			// still running.
			sendBroadcast(new Intent(EngineConfig.actionServiceReadyToStop));
			stopSelf();
		}
	}

	private void reply(Messenger client, int what) {
		try {
			client.send(Message.obtain(null, what));
		} catch (RemoteException e) {
			Logger.warn(TAG, "client died");
		}
	}

	/**
	 * A request this service does not know (an older client's, or an unknown one) is answered
	 * with 2000 so the client is not left waiting.
	 */
	void adaptMessage(Message msg) {
		Logger.warn(TAG, "not handled, what:" + msg.what);
		if (msg.replyTo != null) {
			reply(msg.replyTo, 2000);
		}
	}

	/** The built-in app job ended (1001): its thread goes. */
	void handleInnerRequest() {
		if (builtInAppThread != null) {
			builtInAppThread.quit();
		}
		// Cleared so a quit thread and its handler are not used again.
		builtInAppThread = null;
		builtInAppHandler = null;
	}

	boolean isAppInstalled(String packageName) {
		// A null package is never installed.
		return packageName != null && downloadController.getInstalledPackageInfo(packageName) != null;
	}

	/**
	 * The config arrived: when "config.upload_applist" is "1" the installed apps are uploaded
	 * (again only when the list changed).
	 */
	void handleCallback() {
		// With no config value the default "0" means no upload.
		if ("1".equals(g.getConfig(EngineConfig.appKey, EngineConfig.uploadAppListConfig, "0"))) {
			// Uploaded on its own thread so the service handler's thread is not held up.
			new Thread(new AppListUpload(this), "UploadAppList").start();
		}
	}

	static final class AppListUpload implements Runnable {
		final JalvaTiaService service;

		AppListUpload(JalvaTiaService service) {
			this.service = service;
		}

		@Override
		public void run() {
			CheckUpdateService.uploadInstalledApps(service);
		}
	}
}
