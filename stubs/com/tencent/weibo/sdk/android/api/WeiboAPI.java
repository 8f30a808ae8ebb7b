/*
 * STAND-IN for the Tencent Weibo SDK's API (com.tencent.weibo.sdk.android.api.WeiboAPI): posting
 * a text, or a text with a picture. Tencent Weibo is not reached. A post is checked as the service
 * checks it (a valid account, a text, a picture for addPic) and answered on the main thread after
 * the call returns: the callback gets null when the post went through, otherwise the service's
 * kind of JSON error body as a String. The last two arguments (extra, extraFlag) are not used.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.weibo.sdk.android.api.util.Account;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
	private final Account account;

	public WeiboAPI(Account account) {
		this.account = account;
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Object extra, int extraFlag) {
		answer(callback, check(content), "t/add " + content);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Object extra, int extraFlag) {
		String error = check(content);
		if (error == null && pic == null) {
			error = "{\"ret\":1,\"errcode\":2,\"msg\":\"no picture\"}";
		}
		answer(callback, error, "t/add_pic " + content + (pic == null ? "" : " [" + pic.getWidth() + "x" + pic.getHeight() + "]"));
	}

	private String check(String content) {
		if (account == null || !account.isValid()) {
			return "{\"ret\":3,\"errcode\":1,\"msg\":\"not signed in\"}";
		}
		if (TextUtils.isEmpty(content)) {
			return "{\"ret\":1,\"errcode\":1,\"msg\":\"empty text\"}";
		}
		return null;
	}

	private static void answer(HttpCallback callback, String error, String post) {
		Log.d("WeiboAPI", (error == null ? "posted " : "refused " + error + " ") + post);
		new Handler(Looper.getMainLooper()).post(new Answer(callback, error));
	}

	private static final class Answer implements Runnable {
		private final HttpCallback callback;
		private final String error;

		Answer(HttpCallback callback, String error) {
			this.callback = callback;
			this.error = error;
		}

		public void run() {
			callback.onResult(error);
		}
	}
}
