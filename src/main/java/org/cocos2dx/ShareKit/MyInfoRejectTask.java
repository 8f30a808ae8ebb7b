/*
 * Passes a user-info error body whose error_code is missing or null, unchanged, to the native
 * user-info callback.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.NativeWrapper;

final class MyInfoRejectTask implements Runnable {
	private final MyInfoListener listener;
	private final String message;
	
	MyInfoRejectTask(MyInfoListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}
	@Override
	public void run() {
		NativeWrapper.nativeMultiModeGotMyInfo(message);
	}
}
