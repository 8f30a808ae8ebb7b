package org.cocos2dx.ShareKit;

import java.util.Hashtable;

/**
 * Moves the share onto the UI thread.
 */
final class WeChatHandleShareTask implements Runnable {
	private final Hashtable shareItems;

	WeChatHandleShareTask(Hashtable item) {
		this.shareItems = item;
	}

	@Override
	public void run() {
		// Posted by WeChatShare.shareItem, so this runs on the UI thread.
		WeChatShare.handleShareItem(shareItems);
	}
}
