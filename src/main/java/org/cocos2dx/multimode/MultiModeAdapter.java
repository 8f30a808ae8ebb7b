/*
 * Bridges the engine's multiplayer-mode adapter interface to WeiboSharer. Login, logout, auth
 * checks, user and friend queries, and invitations are forwarded to it, while sharing and score
 * upload do nothing. Login outcomes arrive later through MultiModeLoginListener, which forwards
 * them to native code.
 */
package org.cocos2dx.multimode;

import org.cocos2dx.ShareKit.WeiboSharer;
import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

public class MultiModeAdapter implements org.cocos2dx.lib.MultiModeAdapter {
    /**
     * Passed as-is to native code by requestFriendCanInvited. It is public and static, so whatever
     * code writes it decides what native code receives.
     */
    public static String canInvitedList = "";

    @Override
    public void logIn() {
        // Without a network no login is started and no listener is created, so native code gets
        // neither a login nor a cancel notice.
        if (PlatformWrapper.networkAvailable()) {
            MultiModeLoginListener loginListener = new MultiModeLoginListener();
            WeiboSharer.login(loginListener);
        }  
    }

    @Override
    public void logOut() {
        WeiboSharer.logOut();
    }

    @Override
    public void shareToFriends(String content, String url, String appsubfix) {
        
    }

    @Override
    public void uploadScore(int score) {
    }

    @Override
    public boolean isAuthValid() {
        return WeiboSharer.isAuthValid();
    }

    @Override
    public void requestMyUserInfo() {
        WeiboSharer.requestMyUserInfo();
    }

    @Override
    public void requestFriendsInfo() {
        WeiboSharer.requestFriendsInfo();
    }

    @Override
    public void requestFriendCanInvited() {
        NativeWrapper.nativeMultiModeGotFriendCanInvited(canInvitedList);
    }

    @Override
    public void requestInviteFriends(String userIds, String content, String appsubfix) {
        WeiboSharer.requestInviteFriends(userIds, content, appsubfix);
    }
}
