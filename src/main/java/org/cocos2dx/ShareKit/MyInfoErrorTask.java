/*
 * Delivers a Weibo error body that carries an error_code to native code, through the same callback
 * that receives a successful user-info reply.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.NativeWrapper;

final class MyInfoErrorTask implements Runnable {
	private final MyInfoListener listener;
	private final String message;
	
	MyInfoErrorTask(MyInfoListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}
	@Override
	public void run() {
		NativeWrapper.nativeMultiModeGotMyInfo(message);
	}
}
