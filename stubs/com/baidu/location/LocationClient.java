/*
 * STAND-IN for the Baidu location SDK's client (com.baidu.location.LocationClient). There is no
 * positioning here: the device is where setLocation puts it (by default Beijing).
 * Once started, the client reports that location to its registered listeners on the main thread,
 * at start and at each requestLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static volatile BDLocation location = new BDLocation("北京市");

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started = false;

	public LocationClient(Context context) {
	}

	/** Set by a test's or a run's own call: where the device is. */
	public static void setLocation(String province) {
		location = new BDLocation(province);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void requestLocation() {
		if (started) {
			Handler handler = new Handler(Looper.getMainLooper());
			for (BDLocationListener listener : listeners) {
				handler.post(new Report(listener, location));
			}
		}
	}

	private static final class Report implements Runnable {
		private final BDLocationListener listener;
		private final BDLocation location;

		Report(BDLocationListener listener, BDLocation location) {
			this.listener = listener;
			this.location = location;
		}

		public void run() {
			listener.onReceiveLocation(location);
		}
	}
}
