/*
 * STAND-IN for the Sina Weibo SDK's users API (com.sina.weibo.sdk.openapi.legacy.UsersAPI): a user's
 * profile, built from the uid asked for and answered by Reply (see there).
 */
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(long uid, RequestListener listener) {
		Reply reply = new Reply("users/show", listener);
		if (reply.authorized(token)) {
			if (uid <= 0) {
				reply.fail(Reply.ERROR_PARAMETER, "user does not exist");
			} else {
				reply.complete(Reply.user(uid));
			}
		}
	}
}
