/*
 * A WebView for a BannerWebContainer that enables JavaScript and DOM storage and scrolls with
 * inset scrollbars. It connects a ProgressChromeClient to show load progress on the owner's bar
 * and a UrlWebViewClient to keep link navigation inside this view.
 */
package com.jalvatia.v4.ads;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

class ContentWebView extends WebView {

	final BannerWebContainer owner;

	public ContentWebView(BannerWebContainer container, Context context) {
		super(context);
		this.owner = container;
		setupWebView(context);
	}

	private void setupWebView(Context context) {
		setScrollContainer(true);

		setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

		// The owner is passed on to both clients; it has to provide progressBar before any page
		// loads.
		setWebChromeClient(new ProgressChromeClient(owner));
		setWebViewClient(new UrlWebViewClient(owner));

		WebSettings settings = getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
	}

}
