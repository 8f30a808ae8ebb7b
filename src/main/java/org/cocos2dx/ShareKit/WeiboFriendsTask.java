/*
 * Requests the bilateral friends of mUid with the stored token and the fixed arguments 200 and 1;
 * FriendsInfoListener handles the reply.
 */
package org.cocos2dx.ShareKit;

import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

final class WeiboFriendsTask implements Runnable {
     public void run() {
    	new FriendshipsAPI(WeiboSharer.accessToken).bilateral(
                WeiboSharer.mUid, 200, 1, new FriendsInfoListener());
     }
}
