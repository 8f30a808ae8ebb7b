package com.jalvatia.engine;

import android.net.ConnectivityManager;

/**
 * Values handed to NetworkChangeListener.onConnectivityChanged(type, state).
 */
public class NetworkStatus {
	public static final int DISCONNECTED = 0;
	public static final int CONNECTED = 1;
	/**
	 * Equals ConnectivityManager.TYPE_WIFI, so a connectivity type compares directly.
	 */
	public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
}
