package com.jalvatia.v4.l;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.jalvatia.engine.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the connectivity broadcast and tells its listeners the current network; a listener
 * that is added hears the current state too, from the main looper right after the caller's
 * current work, as a sticky broadcast would arrive.
 */
public class NetworkMonitor {
	/**
	 * Lives for the process; the receiver it registers is never kept, so this class never
	 * unregisters it.
	 */
	private static NetworkMonitor instance = null;

	private final Context context;
	private final List<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private NetworkMonitor(Context context) {
		// The application context, so neither the singleton nor its receiver holds an activity.
		this.context = context.getApplicationContext();
		// Registered once per process, since only getInstance builds a monitor.
		this.context.registerReceiver(new ConnectivityReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored.
	 */
	public static synchronized NetworkMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkMonitor(context);
		}
		return instance;
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** The type of the connected network, or -1 when there is none. */
	public int getNetworkType() {
		NetworkInfo info = activeNetwork();
		// A network that is still connecting counts as none.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public boolean isWifi() {
		return getNetworkType() == ConnectivityManager.TYPE_WIFI;
	}

	public void addListener(NetworkChangeListener listener) {
		synchronized (listeners) {
			// A listener added twice is kept once.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		// Posted, not called, so the listener hears the state after its caller returns; every
		// listener gets this notice, not only the new one.
		handler.post(new NotifyTask(this));
	}

	void notifyListeners() {
		// The type is read once, so all listeners see the same value.
		int type = getNetworkType();
		int state = type == -1 ? NetworkStatus.DISCONNECTED : NetworkStatus.CONNECTED;
		List<NetworkChangeListener> copy;
		synchronized (listeners) {
			// A copy, so a listener can add listeners during the loop without a
			// ConcurrentModificationException and without the lock held.
			copy = new ArrayList<NetworkChangeListener>(listeners);
		}
		for (NetworkChangeListener listener : copy) {
			listener.onConnectivityChanged(type, state);
		}
	}

	static final class NotifyTask implements Runnable {
		final NetworkMonitor monitor;

		NotifyTask(NetworkMonitor monitor) {
			this.monitor = monitor;
		}

		@Override
		public void run() {
			monitor.notifyListeners();
		}
	}

	static final class ConnectivityReceiver extends BroadcastReceiver {
		final NetworkMonitor monitor;

		ConnectivityReceiver(NetworkMonitor monitor) {
			this.monitor = monitor;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			monitor.notifyListeners();
		}
	}
}
