/*
 * Keeps every followed link inside the same WebView by loading it there and marking it as handled.
 */
package com.jalvatia.v4.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlWebViewClient extends WebViewClient {

	final BannerWebContainer owner;

	UrlWebViewClient(BannerWebContainer container) {
		this.owner = container;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

}
