/*
 * Routes login results back to WeiboSharer: completion opens the share screen, and cancellation
 * notifies native code.
 */
package org.cocos2dx.ShareKit;

class WeiboLoginAdapter implements LoginListener{
	  public void loginCancel() {
		  WeiboSharer.loginCancel();
	    }
	  public void loginCompleted() {
		WeiboSharer.share2weibo();
	  }
}
