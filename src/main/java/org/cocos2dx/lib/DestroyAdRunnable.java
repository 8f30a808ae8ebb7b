/*
 * Destroys the shared ad view on the UI thread. Any exception, including the one raised when no
 * view exists, is swallowed.
 */
package org.cocos2dx.lib;

final class DestroyAdRunnable implements Runnable {
    DestroyAdRunnable() {
    }
    
    @Override
    public void run() {
        try{
            AdManager.adView.destroy();
        }catch(Exception e){}
    }
}
