package com.jalvatia.v4.ads;

import android.widget.RelativeLayout;

/**
 * Puts the close button in the top right corner of the ad, a moment after the ad is shown.
 */
class CloseDelayTask implements Runnable {
	final BannerAd banner;

	CloseDelayTask(BannerAd banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		// Does nothing without a close button or once it is placed, so a second run adds nothing.
		if (banner.closeButton == null || banner.closeButton.getParent() != null) {
			return;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		banner.container.addView(banner.closeButton, params);
	}
}
