/*
 * Returns false for every key, so the WebView and activity keep their default key handling,
 * including back.
 */
package org.cocos2dx.FishingJoy2;

import android.view.KeyEvent;
import android.view.View;

class WebViewKeyListener implements View.OnKeyListener {
	final OpenWebViewTask owner;

	WebViewKeyListener(OpenWebViewTask owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
