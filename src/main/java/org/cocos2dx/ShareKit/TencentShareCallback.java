/*
 * Turns the HTTP callback result into a share notification: a non-null result object counts as
 * failure, and null counts as success.
 */
package org.cocos2dx.ShareKit;

import com.tencent.weibo.sdk.android.network.HttpCallback;

class TencentShareCallback implements
		HttpCallback {
	final ShareTencentActivity activity;
	
	TencentShareCallback(ShareTencentActivity activity) {
		this.activity = activity;
	}
	public void onResult(Object obj) {
        if (obj != null){
        	TencentShare.shareFailedNotify();
        } else {
        	TencentShare.shareSuccessNotify();
        }
	}
}
