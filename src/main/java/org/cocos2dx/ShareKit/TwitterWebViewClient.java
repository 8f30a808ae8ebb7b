package org.cocos2dx.ShareKit;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the authorization page: the callback URL ends the login, a load error fails it.
 */
class TwitterWebViewClient extends WebViewClient {
	final TwitterAuthDialog dialog;

	TwitterWebViewClient(TwitterAuthDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A prefix match, so the callback URL reaches onComplete whole, with its query string.
		if (url.startsWith(TwitterApp.CALLBACK_URL)) {
			dialog.listener.onComplete(url);
			dialog.dismiss();
			// Returning true keeps the WebView from loading the callback URL itself.
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		dialog.listener.onError(description);
		dialog.dismiss();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		dialog.progressDialog.show();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		String title = view.getTitle();
		// A page with no title leaves the previous one shown.
		if (title != null && title.length() > 0) {
			dialog.titleView.setText(title);
		}
		dialog.progressDialog.dismiss();
	}
}
