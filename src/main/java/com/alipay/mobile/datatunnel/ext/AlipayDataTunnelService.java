/*
 * An Android service that is both started and bound, and owns one AlipayDataTunnel for as long as
 * it exists. Bound clients call startTask through the binder, which passes the bundle on only when
 * it is non-null and external storage is mounted. Start intents carrying the MAIN action are
 * dispatched on an int action type: periodic check, network change, or install of one resource
 * uuid. A connectivity receiver, registered for the service's lifetime, turns network broadcasts
 * into ACTION_NETWORK start intents aimed back at this same service.
 */
package com.alipay.mobile.datatunnel.ext;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import com.download.log.LogCatLog;

import java.util.Iterator;
import java.util.Set;

/**
 * Service for ExtDataTunnel, responding to download requests and also poll for 
 * updates
 */
public class AlipayDataTunnelService extends Service {
	/**
	 * Action codes are read from the KEY_ACTION_TYPE int extra. A missing extra reads as 0, which
	 * matches none of them.
	 */
	public static final int ACTION_TICK = 801; //心跳
	public static final int ACTION_NETWORK = 802; //网络
	public static final int ACTION_INSTALL = 904; //安装广播
	
	public static final String KEY_ACTION_TYPE = "action_type";
	public static final String KEY_RESMETA_UUID = "uuid"; //资源uuid参数
	
	public static final String ALIPAY_DATATUNNEL_ACTION = "com.alipay.mobile.datatunnel.ext.action.MAIN";
	
	public static final String TAG = "AlipayDataTunnel/Service";

	/**
	 * Set in onCreate and nulled in onDestroy; every handler below assumes it is non-null.
	 */
	AlipayDataTunnel mDataTunnel;

	final BroadcastReceiver mNetworkReceiver = new NetworkReceiver();

	// always logs under this service's TAG; the tag argument is not used
	final void debug(final String tag, final Object msg) {
		LogCatLog.w(TAG, "进程:" + android.os.Process.myUid() + ",service: " + this);
		LogCatLog.d(TAG, "" + msg);
	}

	/**
	 * Bundle.getString yields null for values that are not strings, so such entries are logged as
	 * null.
	 */
	final void debugBundle(final Bundle b) {
		Set<String> keys = b.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			LogCatLog.d(TAG, key + ":" + b.getString(key));
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts as ready; a read-only mount is reported as not ready.
	 */
	final boolean storageReady() {
		String storageState = Environment.getExternalStorageState();
		boolean ret = false;
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			debug(TAG, "storage ready");
			ret = true;
		} else {
			debug(TAG, "storage not ready");
		}
		return ret;
	}

	/**
	 * RPC接口实现，用于远程接收用户下载请求
	 */
	static class AlipayDataTunnelImpl extends IAlipayDataTunnel.Stub {

		/**
		 * Back-reference to the service, used to reach its storage check and its tunnel. Calls
		 * from another process arrive on a binder thread, not the main thread.
		 */
		final AlipayDataTunnelService service;

		AlipayDataTunnelImpl(AlipayDataTunnelService service) {
			this.service = service;
		}

		@Override
		public boolean startTask(Bundle parameters) throws RemoteException {
			boolean ret = false;
			service.debug(TAG, "有新任务: " + parameters);
			// Returns false, and starts nothing, for a null bundle or unmounted storage.
			if (parameters != null && service.storageReady()) {
				service.debugBundle(parameters);
				//开始下载
				service.mDataTunnel.startTask(parameters);
				ret = true;
			}
			return ret;
		}

	}

	/**
	 * 网络有变时向服务发送ACTION_NETWORK
	 */
	static class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = new Intent(ALIPAY_DATATUNNEL_ACTION);
			i.setPackage(context.getPackageName());
			i.putExtra(KEY_ACTION_TYPE, ACTION_NETWORK);
			context.startService(i);
		}
	}

	public AlipayDataTunnelService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		debug(TAG, ">>>>>onBind");
		// Each stub only wraps this service, so every client ends up driving the same tunnel.
		return new AlipayDataTunnelImpl(this);
	}

	/**
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		debug(TAG, "onCreate：" + this);
		mDataTunnel = new AlipayDataTunnel(getApplicationContext());
		// Registered for the service's lifetime and unregistered in onDestroy.
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		debug(TAG, "onDestroy:" + this);
		unregisterReceiver(mNetworkReceiver);
		mDataTunnel.deinit();
		// Any start intent or binder call that arrives after this would find no tunnel.
		mDataTunnel = null;
	}

	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int,
	 *      int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		debug(TAG, intent);
		// Null intents, such as those delivered when the system restarts the service, and intents
		// with any other action are logged and otherwise ignored.
		if (intent != null && ALIPAY_DATATUNNEL_ACTION.equals(intent.getAction())) {
			int action = intent.getIntExtra(KEY_ACTION_TYPE, 0);
			switch (action) {
			case ACTION_TICK:
				// checking
				debug(TAG, "ACTION_TICK, 检查是否有ResMeta需要执行task");
				mDataTunnel.checkResMetaTasks();
				break;
			case ACTION_NETWORK:
				// network was changed
				debug(TAG, "ACTION_NETWORK, 网络状态有变");
				mDataTunnel.checkNetwork();
				// A network change both rechecks connectivity and restarts polling.
				mDataTunnel.startPolling();
				break;
			case ACTION_INSTALL:
				// May be null when the extra is missing; it is passed on unchanged.
				String uuid = intent.getStringExtra(KEY_RESMETA_UUID);
				debug(TAG, "ACTION_INSTALL, 安装：" + uuid);
				mDataTunnel.executeInstallTask(uuid);
				break;
			default:
				break;
			}
		}

		// Uses Service's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		debug(TAG, "<<<<<onUnbind");
		return super.onUnbind(intent);
	}
}
