/*
 * Shows a long toast with the Weixin-API-not-supported string on the platform activity; as a
 * Runnable it can be posted to the UI thread.
 */
package org.cocos2dx.ShareKit;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

final class WeixinApiUnsupportedToast implements Runnable {

	WeixinApiUnsupportedToast() {
	}

	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(),
				R.string.weixin_api_not_supported, Toast.LENGTH_LONG).show();
	}
}
