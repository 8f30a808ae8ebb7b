/*
 * Wraps one share item so it can be posted to the UI handler, and passes it to
 * FacebookSharer.handleShareItem when run.
 */
package org.cocos2dx.ShareKit;

import java.util.Hashtable;

final class FacebookHandleShareTask implements Runnable {
	private final Hashtable shareItems;
	
	FacebookHandleShareTask(Hashtable item) {
		this.shareItems = item;
	}
	@Override
	public void run() {
		FacebookSharer.handleShareItem(shareItems);
	}
}
