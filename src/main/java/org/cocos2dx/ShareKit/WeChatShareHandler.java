package org.cocos2dx.ShareKit;

import com.tencent.mm.sdk.openapi.WXResponse;
import com.tencent.mm.sdk.openapi.WXResponseHandler;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * WeChat's answer to a share: the share success or failure toast.
 */
class WeChatShareHandler implements WXResponseHandler {
	public void onResponse(WXResponse response) {
		// Every code other than CODE_OK is shown to the player as a failed share.
		if (response.code == WXResponse.CODE_OK) {
			PlatformWrapper.getUIHandler().post(new ShareSuccessToast());
		} else {
			PlatformWrapper.getUIHandler().post(new ShareFailedToast());
		}
	}
}
