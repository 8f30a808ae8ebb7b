/*
 * Tells native code that a Weibo login was cancelled. MultiModeLoginListener.loginCancel posts it
 * through the surface view instead of calling native code inside the SDK callback.
 */
package org.cocos2dx.multimode;

import org.cocos2dx.lib.NativeWrapper;

class MultiModeLoginCancelRunnable implements Runnable {
    final MultiModeLoginListener listener;
    MultiModeLoginCancelRunnable(MultiModeLoginListener listener) {
        this.listener = listener;
    }
	public void run ()
	{
	    NativeWrapper.nativeMultiModeDidLoginCancel();
	}
}
