package org.cocos2dx.ShareKit;

import java.util.Hashtable;

/**
 * Moves the share onto the UI thread.
 */
final class TencentHandleShareTask implements Runnable {
	private final Hashtable shareItems;

	TencentHandleShareTask(Hashtable item) {
		this.shareItems = item;
	}

	@Override
	public void run() {
		// Runs on the UI thread, where handleShareItem may start sign-in or an activity.
		TencentShare.handleShareItem(shareItems);
	}
}
