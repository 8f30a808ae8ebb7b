/*
 * Delivers the reduced friends JSON to native code first, then keeps the same string in
 * MultiModeAdapter.canInvitedList; an empty string is delivered and stored the same way.
 */
package org.cocos2dx.ShareKit;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.multimode.MultiModeAdapter;

final class FriendsInfoSuccessTask implements Runnable {
	private final FriendsInfoListener listener;
	private final String friendsJson;
	
	FriendsInfoSuccessTask(FriendsInfoListener listener, String friendsJson) {
		this.listener = listener;
		this.friendsJson = friendsJson;
	}
	@Override
	public void run() {
		NativeWrapper.nativeMultiModeGotFriendsInfo(friendsJson);
		MultiModeAdapter.canInvitedList = friendsJson;
	}
}
