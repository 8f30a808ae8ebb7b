/*
 * STAND-IN for the Sina Weibo SDK's API callback (com.sina.weibo.sdk.net.RequestListener).
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface RequestListener {
	/** The JSON answer of a request that went through. */
	void onComplete(String response);

	void onComplete4binary(ByteArrayOutputStream responseOS);

	/** The service refused the request; the message is its JSON error body. */
	void onError(WeiboException e);

	/** The request could not be sent (e.g. a picture that cannot be read). */
	void onIOException(IOException e);
}
