/*
 * Catches every link clicked inside the WebView. Non-"tel:" URLs are passed to
 * NativeWrapper.openWebPage(), and "tel:" URLs are simply dropped.
 */
package org.cocos2dx.FishingJoy2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.cocos2dx.lib.NativeWrapper;

class OpenWebViewClient extends WebViewClient {
	final OpenWebViewTask owner;

	OpenWebViewClient(OpenWebViewTask owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A "tel:" anywhere in the URL counts, not only at the start.
		if (url.indexOf("tel:") < 0) {
			NativeWrapper.openWebPage(url);
		} 
		return true; // return true,点击webview里的网页更新事件到此为止,不影响webview的内容
	}
};
