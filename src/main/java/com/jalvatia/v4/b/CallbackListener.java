package com.jalvatia.v4.b;

import com.cyledor.android.stats.CocoaConfigListener;

/**
 * Passes the config SDK's change notice on to a ConfigCallback.
 */
class CallbackListener implements CocoaConfigListener {
	final ConfigCallback callback;

	CallbackListener(ConfigCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onConfigChanged() {
		// Every change notice reaches the callback as a load, with no detail of what changed.
		callback.onConfigLoaded();
	}
}
