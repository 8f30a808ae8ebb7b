/*
 * STAND-IN for the Sina Weibo SDK's statuses API (com.sina.weibo.sdk.openapi.legacy.StatusesAPI):
 * posting a status, with a picture file or a picture URL. Answered by Reply (see there): the new
 * status, with the text and picture sent, or the service's error for a bad token or an empty text;
 * a picture file that cannot be read is an I/O failure.
 */
package com.sina.weibo.sdk.openapi.legacy;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StatusesAPI {
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		Reply reply = new Reply("statuses/update", listener);
		if (checked(reply, content)) {
			reply.complete(Reply.status(token, content));
		}
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		Reply reply = new Reply("statuses/upload", listener);
		if (checked(reply, content)) {
			try {
				long size = readAll(new File(file));
				reply.complete(Reply.put(Reply.status(token, content), "pic_bytes", size));
			} catch (IOException e) {
				reply.fail(e);
			}
		}
	}

	public void uploadUrlText(String status, String imageUrl, String lat, String lon, String annotations,
			RequestListener listener) {
		Reply reply = new Reply("statuses/upload_url_text", listener);
		if (checked(reply, status)) {
			if (TextUtils.isEmpty(imageUrl)) {
				reply.fail(Reply.ERROR_PARAMETER, "url is empty");
			} else {
				reply.complete(Reply.put(Reply.status(token, status), "original_pic", imageUrl));
			}
		}
	}

	private boolean checked(Reply reply, String text) {
		if (!reply.authorized(token)) {
			return false;
		}
		if (TextUtils.isEmpty(text)) {
			reply.fail(Reply.ERROR_PARAMETER, "content is empty");
			return false;
		}
		return true;
	}

	private static long readAll(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long size = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				size += n;
			}
			return size;
		} finally {
			in.close();
		}
	}
}
