package com.jalvatia.v4.ads;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back key closes a full-screen ad.
 */
class KeyListener implements View.OnKeyListener {
	final BannerAd banner;

	KeyListener(BannerAd banner) {
		this.banner = banner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Back is consumed on both down and up, but closes on up only, so once per press.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			CloseButtonListener.close(banner);
		}
		return true;
	}
}
