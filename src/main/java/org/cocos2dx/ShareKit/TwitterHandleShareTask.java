package org.cocos2dx.ShareKit;

import java.util.Hashtable;

/**
 * Moves the share onto the UI thread.
 */
final class TwitterHandleShareTask implements Runnable {
	private final Hashtable shareItems;

	TwitterHandleShareTask(Hashtable item) {
		this.shareItems = item;
	}

	@Override
	public void run() {
		// Posted by TwitterShare.shareItem, so this runs on the UI thread.
		TwitterShare.handleShareItem(shareItems);
	}
}
