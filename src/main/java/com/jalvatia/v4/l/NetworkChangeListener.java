package com.jalvatia.v4.l;

/**
 * Told when the connection changes: type as ConnectivityManager's, state
 * NetworkStatus.CONNECTED or DISCONNECTED.
 */
public interface NetworkChangeListener {
	/**
	 * networkType is -1 exactly when networkState is DISCONNECTED.
	 */
	void onConnectivityChanged(int networkType, int networkState);
}
