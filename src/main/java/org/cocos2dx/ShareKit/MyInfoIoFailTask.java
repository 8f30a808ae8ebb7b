/*
 * Reports an I/O failure of the user-info request to native code as a timeout with an empty
 * message.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.NativeWrapper;

final class MyInfoIoFailTask implements Runnable {
	private final MyInfoListener listener;
	
	MyInfoIoFailTask(MyInfoListener listener) {
		this.listener = listener;
	}
	@Override
	public void run() {
		NativeWrapper.nativeMultiModeGotMyInfoOutOfTime("");
	}
}
