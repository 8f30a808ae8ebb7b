/*
 * Reports an I/O failure of the friends request to native code as a timeout with an empty message.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.NativeWrapper;

final class FriendsInfoIoFailTask implements Runnable {
	private final FriendsInfoListener listener;
	
	FriendsInfoIoFailTask(FriendsInfoListener listener) {
		this.listener = listener;
	}
	@Override
	public void run() {
		NativeWrapper.nativeMultiModeGotFriendsInfo_OutOfTime("");
	}
}
