package com.jalvatia.v4.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatia.v4.util.Logger;

/**
 * Shows one ad: markup ("html"), a page ("url") or an image with its link ("image"). The page
 * speaks to the SDK by opening "jalvatia://command?params" addresses, which become messages to
 * the ad view's handler:
 * dismiss (closes the ad; 10006), market 10008, refresh 10009, download(url, adinfo) 10011, more 10012,
 * active(state) 10013, apps(apps, callback) 10014, install(pkg) 10015, loaded(url, adinfo) 10016,
 * script(script, refreshing) 10017, next 10018, top(adinfo, callback) 10019, marquee 10021.
 * Once the page is loaded, a click on a web link with a "#pkg=" fragment is a download (10011);
 * other links open in the browser. A page that has not finished loading after 10 s is reported as 10020.
 */
public class AdWebView extends WebView {
	static final String SCHEME = "jalvatia";
	private static final int loadTimeout = 10 * 1000;

	final Activity activity;
	final Handler handler;
	private boolean pageLoaded = false;

	public AdWebView(Activity activity, Handler handler, int adType) {
		super(activity);
		this.activity = activity;
		this.handler = handler;
		setBackgroundColor(Color.TRANSPARENT);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new AdWebViewClient(this));
	}

	public void loadAdData(String format, String content, String link, int width, int height) {
		Logger.debug(BaseAdView.TAG, "loadAdData format:" + format);
		// An earlier timeout is dropped so that only the latest load can report 10020.
		// onPageLoaded cancels it.
		handler.removeMessages(10020);
		handler.sendEmptyMessageDelayed(10020, loadTimeout);
		// a page loaded from its address may redirect before it is there; markup cannot
		pageLoaded = !"url".equals(format);
		if ("url".equals(format)) {
			loadUrl(content);
		} else if ("image".equals(format)) {
			// A width or height of 0 or less is left out, but the width falls back to 100%. For
			// example, 320 by 0 gives width="320" with no height.
			String size = (width > 0 ? " width=\"" + width + "\"" : " width=\"100%\"")
					+ (height > 0 ? " height=\"" + height + "\"" : "");
			// Both addresses are HTML-encoded so that a quote in them cannot end the attribute.
			String html = "<html><body style=\"margin:0;padding:0\"><a href=\"" + TextUtils.htmlEncode(link) + "\"><img src=\""
					+ TextUtils.htmlEncode(content) + "\"" + size + "/></a></body></html>";
			loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else {
			// Markup gets its link as base address, so relative addresses in it resolve against
			// the link. An empty link gives no base.
			loadDataWithBaseURL(TextUtils.isEmpty(link) ? null : link, content, "text/html", "utf-8", null);
		}
	}

	void onPageLoaded() {
		pageLoaded = true;
		handler.removeMessages(10020);
	}

	/** Turns a page's address into its message; true when the address was the SDK's to handle. */
	boolean handleUrl(String url) {
		Uri uri = Uri.parse(url);
		// SDK commands are taken even before the page has loaded.
		if (SCHEME.equals(uri.getScheme())) {
			post(uri, url);
			return true;
		}
		if (!pageLoaded) {
			// the ad page is still coming (redirects of its own address)
			return false;
		}
		// "http" also matches https. Only links whose fragment contains "pkg=" count as downloads.
		if (url.startsWith("http") && uri.getFragment() != null && uri.getFragment().indexOf("pkg=") != -1) {
			Message msg = handler.obtainMessage(10011);
			Bundle data = new Bundle();
			data.putString("url", url);
			data.putString("adInfo", "");
			msg.setData(data);
			msg.sendToTarget();
			return true;
		}
		if (url.startsWith("http")) {
			// Any other http(s) link opens outside the web view. Returning true keeps the web view
			// from loading it.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			return true;
		}
		// Addresses of other schemes that are not commands load in the web view itself.
		return false;
	}

	private void post(Uri uri, String url) {
		String command = uri.getHost();
		if ("dismiss".equals(command)) {
			// dismiss sends no message of its own; close sends it.
			close();
			return;
		}
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		if ("market".equals(command)) {
			msg.what = 10008;
		} else if ("refresh".equals(command)) {
			msg.what = 10009;
		} else if ("download".equals(command) || "loaded".equals(command)) {
			// download and loaded carry the same data. A missing or empty adinfo becomes an empty
			// string.
			msg.what = "download".equals(command) ? 10011 : 10016;
			data.putString("url", uri.getQueryParameter("url"));
			data.putString("adInfo", TextUtils.isEmpty(uri.getQueryParameter("adinfo")) ? "" : uri.getQueryParameter("adinfo"));
		} else if ("more".equals(command)) {
			msg.what = 10012;
			// more hands over the whole command address as url, and its adinfo is not defaulted.
			data.putString("url", url);
			data.putString("adInfo", uri.getQueryParameter("adinfo"));
		} else if ("active".equals(command)) {
			msg.what = 10013;
			// Only state=1 is active. Any other or missing value gives 0.
			msg.arg1 = "1".equals(uri.getQueryParameter("state")) ? 1 : 0;
		} else if ("apps".equals(command)) {
			msg.what = 10014;
			// apps hands over the whole command address, parameters included.
			msg.obj = url;
		} else if ("install".equals(command)) {
			msg.what = 10015;
			msg.obj = uri.getQueryParameter("pkg");
		} else if ("script".equals(command)) {
			msg.what = 10017;
			data.putString("adInfo", uri.getQueryParameter("script"));
			data.putBoolean("isrefreshing", "1".equals(uri.getQueryParameter("refreshing")));
		} else if ("next".equals(command)) {
			msg.what = 10018;
		} else if ("top".equals(command)) {
			msg.what = 10019;
			data.putString("adInfo", uri.getQueryParameter("adinfo"));
			data.putString("callback", uri.getQueryParameter("callback"));
		} else if ("marquee".equals(command)) {
			msg.what = 10021;
		} else {
			Logger.warn(BaseAdView.TAG, "unknown page command:" + command);
			// The unsent message goes back to the pool, so an unknown command has no effect.
			msg.recycle();
			return;
		}
		msg.setData(data);
		msg.sendToTarget();
	}

	/** The page closes itself: the banner holding it closes as its close button would. */
	private void close() {
		ViewParent parent = getParent();
		// Walks up to the nearest BannerAd, which may hold the web view inside other layouts.
		while (parent != null && !(parent instanceof BannerAd)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			CloseButtonListener.close((BannerAd) parent);
		} else {
			// With no BannerAd above, only the listener's message is sent. Nothing is detached and
			// no reload is asked for.
			handler.sendEmptyMessage(10006);
		}
	}

	static final class AdWebViewClient extends WebViewClient {
		final AdWebView webView;

		AdWebViewClient(AdWebView webView) {
			this.webView = webView;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return webView.handleUrl(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// From here on, http links leave the web view and no timeout is reported.
			webView.onPageLoaded();
		}
	}
}
