package com.jalvatia.engine;

import android.net.ConnectivityManager;

/**
 * Network types as NetworkMonitor.getNetworkType() reports them.
 */
public class NetworkType {
	/**
	 * Same value as NetworkStatus.TYPE_WIFI; both are ConnectivityManager.TYPE_WIFI.
	 */
	public static final int WIFI = ConnectivityManager.TYPE_WIFI;
}
