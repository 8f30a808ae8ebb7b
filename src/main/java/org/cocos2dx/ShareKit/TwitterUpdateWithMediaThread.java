/*
 * Posts a status together with the image at imagePath on a background thread. It then messages the
 * activity's handler with what 0 on success or 1 if any exception was thrown during the upload.
 */
package org.cocos2dx.ShareKit;

class TwitterUpdateWithMediaThread extends
		Thread {
	final ShareTwitterActivity activity;
	final TwitterApp account;
	final String status;
	final String imagePath;

	TwitterUpdateWithMediaThread(ShareTwitterActivity activity,
			TwitterApp account, String status, String imagePath) {
		this.activity = activity;
		this.account = account;
		this.status = status;
		this.imagePath = imagePath;
	}

	public void run() {
		int what = 0;
		try {
			account.updateStatus(status, imagePath);
		} catch (Exception e) {
			what = 1;
		}
		activity.handler.sendMessage(activity.handler.obtainMessage(what));
	}
}
