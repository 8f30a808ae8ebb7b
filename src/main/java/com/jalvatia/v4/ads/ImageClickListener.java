package com.jalvatia.v4.ads;

import android.view.View;

/**
 * A click on a local image ad: a pre-downloaded ad installs its APK, a bundled image installs the
 * built-in app (10008). A full-screen ad then closes.
 */
class ImageClickListener implements View.OnClickListener {
	final BannerAd banner;

	ImageClickListener(BannerAd banner) {
		this.banner = banner;
	}

	@Override
	public void onClick(View v) {
		if (banner.preDownloadData != null) {
			banner.installOrDownload(banner.preDownloadData.getUrl(), banner.preDownloadData.getName(), null);
		} else {
			banner.handler.sendEmptyMessage(10008);
		}
		// Only types above 4 close after the click, such as full-screen 6 and 7. Banner types stay
		// shown.
		if (banner.adType > 4) {
			CloseButtonListener.close(banner);
		}
	}
}
