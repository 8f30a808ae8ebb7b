package com.jalvatia.engine;

import com.jalvatia.v4.util.Logger;

/**
 * Binds this client's own service again once the stopping one has had a moment to go away.
 */
class RestartServiceTask implements Runnable {
	final ClientReceiver receiver;

	RestartServiceTask(ClientReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		try {
			// The one-second pause lets the stopping service go away before binding again. An
			// interrupt cancels the restart.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			return;
		}
		Logger.info("CoCoAdSDK-JalvaTiaClient", "restart service");
		receiver.client.bindToService(true);
	}
}
