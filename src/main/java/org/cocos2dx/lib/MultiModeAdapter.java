package org.cocos2dx.lib;

/**
 * Backend for MultiModeWrapper. Its methods are reached only while it is the adapter set there.
 */
public interface MultiModeAdapter {

	boolean isAuthValid();
	
	void logIn();
	
	void logOut();
	
	void uploadScore(int score);
	
	void requestMyUserInfo();


	void requestFriendsInfo();
	
	void requestFriendCanInvited();
	
	void requestInviteFriends(String tagFriendIds, String description, String inviteId);
	
	void shareToFriends(String tagFriendIds, String description, String inviteId);
	
}
