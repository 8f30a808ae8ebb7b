package org.cocos2dx.multimode;

import org.cocos2dx.lib.NativeWrapper;

class MultiModeLoginCancelRunnable implements Runnable {
    final MultiModeLoginListener adapter;
    MultiModeLoginCancelRunnable(MultiModeLoginListener adapter) {
        this.adapter = adapter;
    }
	public void run ()
	{
	    NativeWrapper.nativeMultiModeDidLoginCancel();
	}
}
