/*
 * Tells native code that a Weibo login completed. MultiModeLoginListener.loginCompleted posts it
 * through the surface view rather than calling native code directly.
 */
package org.cocos2dx.multimode;

import org.cocos2dx.lib.NativeWrapper;

class MultiModeLoginRunnable implements Runnable {
    final MultiModeLoginListener listener;
    MultiModeLoginRunnable(MultiModeLoginListener listener) {
        this.listener = listener;
    }
	public void run ()
	{
	    NativeWrapper.nativeMultiModeDidLogin();
	}
}
