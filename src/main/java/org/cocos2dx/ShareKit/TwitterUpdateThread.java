/*
 * Posts a text-only status on a background thread, then messages the activity's handler with what
 * 0 on success or 1 if updateStatus threw.
 */
package org.cocos2dx.ShareKit;

class TwitterUpdateThread extends Thread {
	final ShareTwitterActivity activity;
	final TwitterApp account;
	final String status;

	TwitterUpdateThread(ShareTwitterActivity activity, TwitterApp account,
			String status) {
		this.activity = activity;
		this.account = account;
		this.status = status;
	}

	public void run() {
		int what = 0;
		try {
			account.updateStatus(status);
		} catch (Exception e) {
			what = 1;
		}
		activity.handler.sendMessage(activity.handler.obtainMessage(what));
	}
}
