/*
 * Shows a short toast for a post result: a what of 0 means the post succeeded, and any other value
 * means it failed.
 */
package org.cocos2dx.ShareKit;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class TwitterPostHandler extends Handler {
	final ShareTwitterActivity activity;

	TwitterPostHandler(ShareTwitterActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {

		String text = msg.what == 0 ? "Posted to Twitter"
				: "Post to Twitter failed";
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
