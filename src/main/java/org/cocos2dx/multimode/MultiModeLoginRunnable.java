package org.cocos2dx.multimode;

import org.cocos2dx.lib.NativeWrapper;

class MultiModeLoginRunnable implements Runnable {
    final MultiModeLoginListener adapter;
    MultiModeLoginRunnable(MultiModeLoginListener adapter) {
        this.adapter = adapter;
    }
	public void run ()
	{
	    NativeWrapper.nativeMultiModeDidLogin();
	}
}
