/*
 * Hands the raw user-info response string, unparsed and unchanged, to the native user-info
 * callback that the error tasks also use.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.NativeWrapper;

final class MyInfoSuccessTask implements Runnable {
	private final MyInfoListener listener;
	private final String myInfoJson;
	
    MyInfoSuccessTask(MyInfoListener listener, String myInfoJson) {
    	this.listener = listener;
    	this.myInfoJson = myInfoJson;
    }

	@Override
	public void run() {
		NativeWrapper.nativeMultiModeGotMyInfo(myInfoJson);
	}
}
