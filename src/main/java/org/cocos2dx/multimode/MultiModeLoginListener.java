/*
 * Receives login outcomes from WeiboSharer and posts one runnable per outcome to the Cocos2dx
 * surface view's message queue. The native success or cancel callback therefore runs later on that
 * queue, not inside the SDK callback.
 */
package org.cocos2dx.multimode;

import org.cocos2dx.ShareKit.LoginListener;
import org.cocos2dx.lib.PlatformWrapper;

class MultiModeLoginListener implements LoginListener {
    @Override
    public void loginCompleted () {
    	PlatformWrapper.getCocos2dxGLSurfaceView().post(new MultiModeLoginRunnable(this));
    }
    
    @Override
    public void loginCancel () {
    	PlatformWrapper.getCocos2dxGLSurfaceView().post(new MultiModeLoginCancelRunnable(this));
    }
}
