package org.cocos2dx.ShareKit;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * Result of the friends-invite post; the invites were already reported to the game, so it is
 * only logged.
 */
class WeiboUploadListener implements RequestListener {
	private static void log(String message) {
		PlatformWrapper.LogD("WeiboUploadListener", message);
	}

	public void onComplete(String response) {
		log("invite posted: " + response);
	}

	/**
	 * Binary responses are dropped without logging.
	 */
	public void onComplete4binary(ByteArrayOutputStream responseOS) {
	}

	public void onError(WeiboException e) {
		log("invite post failed: " + e.getMessage());
	}

	public void onIOException(IOException e) {
		// IO failures are logged like other errors; the game gets no callback.
		log("invite post failed: " + e.getMessage());
	}
}
