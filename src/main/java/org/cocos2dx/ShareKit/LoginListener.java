package org.cocos2dx.ShareKit;

/**
 * Told how a Weibo login ended.
 */
public interface LoginListener {
	/**
	 * Called once the player has logged in.
	 */
	public void loginCompleted();

	/**
	 * Called when the login ends without one.
	 */
	public void loginCancel();
}
