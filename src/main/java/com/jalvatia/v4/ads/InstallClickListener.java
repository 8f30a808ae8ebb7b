package com.jalvatia.v4.ads;

import android.view.View;

import com.jalvatia.v4.util.Logger;

/**
 * The install button of a banner for a downloaded APK.
 */
class InstallClickListener implements View.OnClickListener {
	final BannerAd banner;
	final String placementId;
	final String url;
	final AppEntry appInfo;

	InstallClickListener(BannerAd banner, String placementId, String url, AppEntry appInfo) {
		this.banner = banner;
		this.placementId = placementId;
		this.url = url;
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(View v) {
		// appInfo must not be null. Its package name is read for this log before the install or
		// download starts.
		Logger.debug(BannerAd.TAG, "install click, placement:" + placementId + ", app:" + appInfo.packageName);
		banner.installOrDownload(url, appInfo.name, appInfo);
	}
}
