/*
 * Wraps one share item so it can be posted to the UI handler, and passes it to
 * WeiboSharer.handleShareItem when run.
 */
package org.cocos2dx.ShareKit;

import java.util.Hashtable;

final class WeiboShareItemTask implements Runnable {
	 private final Hashtable shareItems;
	 WeiboShareItemTask(Hashtable item) {
	    this.shareItems = item;
	 }
     public void run() {
    	 WeiboSharer.handleShareItem(shareItems);
     }
}
