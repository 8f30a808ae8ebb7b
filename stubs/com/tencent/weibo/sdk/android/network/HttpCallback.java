/*
 * STAND-IN for the Tencent Weibo SDK's request callback
 * (com.tencent.weibo.sdk.android.network.HttpCallback).
 */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	/** null when the request went through, otherwise the error (see WeiboAPI). */
	void onResult(Object result);
}
