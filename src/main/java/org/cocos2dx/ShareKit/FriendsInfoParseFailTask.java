/*
 * Passes the raw error message of a friends request, when it is not valid JSON, to the native
 * friends timeout callback.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.NativeWrapper;

final class FriendsInfoParseFailTask implements Runnable {
	private final FriendsInfoListener listener;
	private final String message;
	
	FriendsInfoParseFailTask(FriendsInfoListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}
	@Override
	public void run() {
		NativeWrapper.nativeMultiModeGotFriendsInfo_OutOfTime(message);
	}
}
