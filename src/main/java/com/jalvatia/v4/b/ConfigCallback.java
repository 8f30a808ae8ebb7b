package com.jalvatia.v4.b;

/**
 * Told when new remote config has arrived for the app key it was set for (g.setConfigCallback).
 */
public interface ConfigCallback {
	/**
	 * Called directly from the config SDK's listener, on whatever thread that notice arrives on.
	 */
	void onConfigLoaded();
}
