package com.jalvatia.v4.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalvatia.ads.AdRequest;
import com.jalvatia.ads.InterstitialAd;
import com.jalvatia.engine.PreDownloadData;
import com.jalvatia.exception.PBException;
import com.jalvatia.response.AdResponse;
import com.jalvatia.v4.util.Logger;

/**
 * The full-screen ad (ad type 6) behind InterstitialAd. An ad is loaded ahead and shown on
 * demand, in a view or as a panel over an activity, with a close button or a countdown; once
 * closed the next one is loaded unless that was turned off. The argument the game names adType
 * is the placement of the showing.
 */
public class InterstitialEngine extends BaseAdView {
	/**
	 * Every adType reset, after a load or a failure, returns to this type.
	 */
	private static final int typeFullScreen = 6;
	private static final int typePreDownload = 7;

	private int adType = typeFullScreen;
	private int closeMode = 1;
	private int displayTime = 5;
	private boolean reloadAfterClose = true;
	private AdResponse response = null;
	private Activity pendingActivity = null;

	public InterstitialEngine(InterstitialAd ad, Activity activity) {
		super(ad, activity, null, null);
	}

	@Override
	protected int getAdType() {
		return adType;
	}

	@Override
	protected void runScript(String script) {
		if (currentBanner != null) {
			currentBanner.loadUrl("javascript:" + script);
		}
	}

	@Override
	protected void onAdResponse(AdResponse response) {
		// Only stored here. The banner is built when the ad is shown.
		this.response = response;
	}

	@Override
	protected void onAdLoaded() {
		loading = false;
		loaded = true;
		handler.sendEmptyMessage(10004);
		// A showing asked for while loading happens here at 0.9 of the width. It is cleared first
		// so it shows once.
		if (pendingActivity != null) {
			Activity showOn = pendingActivity;
			pendingActivity = null;
			showWindow(showOn, 0.9D);
		}
		// The type asked for lasts for one load. Later loads are full-screen again.
		adType = typeFullScreen;
	}

	@Override
	protected void onAdFailed(PBException ex) {
		Logger.debug(TAG, "interstitial failed:" + ex.getErrorMsg());
		loading = false;
		loaded = false;
		adType = typeFullScreen;
		// A failed load drops the pending showing, which is not retried.
		pendingActivity = null;
	}

	/** After a close: the next ad is loaded, unless disableReloadAfterClose was called. */
	@Override
	public void refreshAd() {
		// With reloading off, the response is kept, so isReady can stay true and the same ad can
		// be shown again.
		if (!reloadAfterClose || activity == null) {
			return;
		}
		loaded = false;
		response = null;
		loadAd(null);
	}

	public boolean isReady() {
		return loaded && response != null;
	}

	private void checkReady() throws PBException {
		if (!isReady()) {
			// Starts a load when none is running, but still throws. The caller has to try again
			// once the ad is loaded.
			if (!loading && adRequest != null && activity != null) {
				loaded = false;
				loadAd(null);
			}
			throw new PBException(2005, "ad is not ready");
		}
	}

	private BannerAd newBanner(Activity showOn, int type) {
		// The previous banner is released before a new one is made.
		if (currentBanner != null) {
			currentBanner.release();
		}
		currentBanner = new BannerAd(showOn, type, handler);
		currentBanner.setCloseMode(closeMode);
		currentBanner.setDisplayTime(displayTime);
		return currentBanner;
	}

	private BannerAd buildBanner(Activity showOn) {
		// shown full screen (with its close control) whichever type was asked for
		BannerAd banner = newBanner(showOn, typeFullScreen);
		loadStartTime = System.currentTimeMillis();
		banner.loadWebAd(response);
		return banner;
	}

	private void showWindow(Activity showOn, double widthRatio) {
		buildBanner(showOn).showWindow(showOn, widthRatio);
		handler.sendEmptyMessage(10005);
	}

	public void show(ViewGroup rootView, String placementId) throws PBException {
		checkReady();
		// Set after the check, so a show that throws keeps the old placement.
		placeId = placementId;
		buildBanner(activity).attachTo(rootView);
		handler.sendEmptyMessage(10005);
	}

	public void showFloatView(Activity activity, double widthRatio, String placementId) throws PBException {
		checkReady();
		placeId = placementId;
		setActivity(activity);
		showWindow(activity, widthRatio);
	}

	/** Loads an ad of the type (4: inner ad) and shows it as soon as it is there. */
	public void showAdByType(Activity activity, int type) {
		// Must be exactly "1". A null or any other value turns the inner ad off.
		if (!"1".equals(innerAdEnabled)) {
			Logger.debug(TAG, "inner ad is turned off");
			return;
		}
		setActivity(activity);
		adType = type;
		pendingActivity = activity;
		loaded = false;
		response = null;
		loadAd(adRequest != null ? adRequest : new AdRequest());
	}

	/** Shows a pre-downloaded ad's images, or the images bundled in the app's assets. */
	public void showPreAd(Activity activity, double widthRatio, String placementId) {
		PreDownloadData ready = null;
		if (preDownloadList != null) {
			for (PreDownloadData data : preDownloadList) {
				// The first entry that is downloaded, ready and not expired is taken.
				if (data.isDownloaded() && data.isReady() && !data.isExpired()) {
					ready = data;
					break;
				}
			}
		} else if (client != null) {
			client.getPreDownloadReadyAds();
		}
		BannerAd banner = newBanner(activity, ready != null ? typePreDownload : typeFullScreen);
		if (ready != null) {
			banner.setPreDownloadAd(ready);
		} else {
			banner.showLocalImage(typeFullScreen);
		}
		banner.showWindow(activity, widthRatio);
		handler.sendEmptyMessage(10005);
	}

	public void dismiss() {
		if (currentBanner != null) {
			currentBanner.detach();
			handler.sendEmptyMessage(10006);
			// Reloads only when a banner was shown. With none, dismiss does nothing.
			refreshAd();
		}
	}

	public void disableReloadAfterClose() {
		reloadAfterClose = false;
	}

	/** 1: a close button; otherwise a countdown of the display time. */
	public void setCloseMode(int closeMode) {
		this.closeMode = closeMode;
	}

	public void setDisplayTime(int seconds) {
		displayTime = seconds;
	}
}
