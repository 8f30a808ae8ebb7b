package org.cocos2dx.multimode;

import org.cocos2dx.ShareKit.LoginListener;
import org.cocos2dx.lib.bk;

class MultiModeLoginListener implements LoginListener {
    @Override
    public void loginCompleted () {
    	bk.getCocos2dxGLSurfaceView().post(new MultiModeLoginRunnable(this));
    }
    
    @Override
    public void loginCancel () {
    	bk.getCocos2dxGLSurfaceView().post(new MultiModeLoginCancelRunnable(this));
    }
}
