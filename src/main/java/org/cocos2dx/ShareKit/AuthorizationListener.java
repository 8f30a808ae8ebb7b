/*
 * Callback contract that reports a finished or failed authorization, each with one string.
 */
package org.cocos2dx.ShareKit;

public interface AuthorizationListener {
	public abstract void onComplete(String s);

	public abstract void onError(String s);
}
