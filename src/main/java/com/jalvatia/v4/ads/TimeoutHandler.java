package com.jalvatia.v4.ads;

/**
 * Closes a full-screen ad when its countdown has run out.
 */
class TimeoutHandler implements CountdownView.OnTimeoutListener {
	final BannerAd banner;

	TimeoutHandler(BannerAd banner) {
		this.banner = banner;
	}

	@Override
	public void onTimeout() {
		// Goes through the close button's path, so a timeout closes the ad as a tap would.
		CloseButtonListener.close(banner);
	}
}
