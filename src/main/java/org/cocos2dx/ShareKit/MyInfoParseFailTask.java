/*
 * Passes a user-info error message that is not valid JSON, unchanged, to the native user-info
 * callback.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.NativeWrapper;

final class MyInfoParseFailTask implements Runnable {
	private final MyInfoListener listener;
	private final String message;
	
	MyInfoParseFailTask(MyInfoListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}
	@Override
	public void run() {
		NativeWrapper.nativeMultiModeGotMyInfo(message);
	}
}
