/*
 * Passes the raw error message of a friends request, when it does parse as JSON, to the same
 * native timeout callback that the parse-failure task uses.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.NativeWrapper;

final class FriendsInfoRejectTask implements Runnable {
	private final FriendsInfoListener listener;
	private final String message;
	
	FriendsInfoRejectTask(FriendsInfoListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}
	@Override
	public void run() {
		NativeWrapper.nativeMultiModeGotFriendsInfo_OutOfTime(message);
	}
}
