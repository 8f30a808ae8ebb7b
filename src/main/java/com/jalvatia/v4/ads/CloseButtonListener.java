package com.jalvatia.v4.ads;

import android.view.View;

/**
 * The close button of a full-screen ad.
 */
class CloseButtonListener implements View.OnClickListener {
	final BannerAd banner;

	CloseButtonListener(BannerAd banner) {
		this.banner = banner;
	}

	@Override
	public void onClick(View v) {
		close(banner);
	}

	/** Takes the ad off the screen, tells the listener (10006) and lets the engine load the next (10009). */
	static void close(BannerAd banner) {
		// Detached first. The handler then gets the close report before the reload request, in
		// that order.
		banner.detach();
		banner.handler.sendEmptyMessage(10006);
		banner.handler.sendEmptyMessage(10009);
	}
}
