/*
 * Mirrors each page's load progress onto the owning BannerWebContainer's progressBar, hiding the
 * bar once loading reaches 100 and showing it at any lower value.
 */
package com.jalvatia.v4.ads;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {

	final BannerWebContainer owner;

	ProgressChromeClient(BannerWebContainer container) {
		this.owner = container;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);

		// The value goes to the owner's bar as is, from 0 to 100; the bar must exist before the
		// first page loads.
		owner.progressBar.setProgress(newProgress);

		if (newProgress == 100) {
			owner.progressBar.setVisibility(View.GONE);
		} else {
			owner.progressBar.setVisibility(View.VISIBLE);
		}
	}

}
