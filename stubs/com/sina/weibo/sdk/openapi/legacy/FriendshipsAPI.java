/*
 * STAND-IN for the Sina Weibo SDK's friendships API (com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI):
 * following a user and listing the mutual friends of a user. Answered by Reply (see there). The
 * stand-in service gives each user FRIENDS mutual friends, the users whose uids follow theirs
 * (uid+1 ... uid+FRIENDS), listed count to a page.
 */
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONArray;

public class FriendshipsAPI {
	static final int FRIENDS = 5;
	private final Oauth2AccessToken token;

	public FriendshipsAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** Follows the user; the answer is that user, now followed. */
	public void create(long uid, String screen_name, RequestListener listener) {
		Reply reply = new Reply("friendships/create", listener);
		if (reply.authorized(token)) {
			if (uid <= 0) {
				reply.fail(Reply.ERROR_PARAMETER, "user does not exist");
			} else {
				reply.complete(Reply.put(Reply.user(uid, screen_name), "following", true));
			}
		}
	}

	public void bilateral(long uid, int count, int page, RequestListener listener) {
		Reply reply = new Reply("friendships/friends/bilateral", listener);
		if (reply.authorized(token)) {
			if (uid <= 0 || count <= 0 || page <= 0) {
				reply.fail(Reply.ERROR_PARAMETER, "bad uid, count or page");
				return;
			}
			JSONArray users = new JSONArray();
			for (long i = (long) (page - 1) * count + 1; i <= FRIENDS && i <= (long) page * count; i++) {
				users.put(Reply.user(uid + i));
			}
			reply.complete(Reply.json("users", users, "total_number", FRIENDS));
		}
	}
}
