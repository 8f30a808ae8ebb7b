/*
 * Requests the user record for mUid with the stored token; MyInfoListener handles the reply.
 */
package org.cocos2dx.ShareKit;

import com.sina.weibo.sdk.openapi.legacy.UsersAPI;

final class WeiboUserInfoTask implements Runnable {
     public void run() {
    	new UsersAPI(WeiboSharer.accessToken).show(WeiboSharer.mUid, new MyInfoListener());
   	}
}
