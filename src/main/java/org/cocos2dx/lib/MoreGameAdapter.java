/*
 * Operations MoreGameWrapper forwards to whichever adapter it currently holds.
 */
package org.cocos2dx.lib;

public interface MoreGameAdapter {
	void show();

	void release();

	void enableLogging(boolean enable);
	
	void checkReward();

	void showInnerRecommend(int nIndex);
}
