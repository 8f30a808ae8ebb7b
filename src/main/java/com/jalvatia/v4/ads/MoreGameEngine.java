package com.jalvatia.v4.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.jalvatia.ads.AdActivity;
import com.jalvatia.ads.MoreGameAd;
import com.jalvatia.exception.PBException;
import com.jalvatia.response.AdResponse;
import com.jalvatia.v4.util.Logger;

/**
 * The more-game page (ad type 8) behind MoreGameAd, shown in a view, as a panel over an activity
 * or in AdActivity; the page closes itself. The config turns it off per source: from a banner
 * ("adconfig.banner_moregame") or from the game's button ("adconfig.button_moregame").
 */
public class MoreGameEngine extends BaseAdView {
	/**
	 * Where a showing comes from. It picks which config flag must be "1".
	 */
	static final int sourceButton = 0;
	static final int sourceBanner = 1;

	private AdResponse response = null;
	private int sourceFrom = sourceButton;

	public MoreGameEngine(MoreGameAd ad, Activity activity) {
		super(ad, activity, null, null);
	}

	@Override
	protected int getAdType() {
		return 8;
	}

	@Override
	protected void runScript(String script) {
		if (currentBanner != null) {
			currentBanner.loadUrl("javascript:" + script);
		}
	}

	@Override
	protected void onAdResponse(AdResponse response) {
		this.response = response;
	}

	@Override
	protected void onAdLoaded() {
		loading = false;
		loaded = true;
		handler.sendEmptyMessage(10004);
	}

	@Override
	protected void onAdFailed(PBException ex) {
		Logger.debug(TAG, "more game failed:" + ex.getErrorMsg());
		loading = false;
		loaded = false;
	}

	/** After the page closed: the page is loaded again for the next showing. */
	@Override
	public void refreshAd() {
		if (activity == null) {
			return;
		}
		loaded = false;
		response = null;
		loadAd(null);
	}

	public boolean isReady() {
		return loaded && response != null;
	}

	public void setSourceFrom(int sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	private void checkShow(String placementId) throws PBException {
		String enabled = sourceFrom == sourceBanner ? bannerMoreGame : buttonMoreGame;
		// Reset right after reading, so the banner source applies to one check only, even when the
		// check throws.
		sourceFrom = sourceButton;
		// A missing flag, or any value but "1", turns it off.
		if (!"1".equals(enabled)) {
			throw new PBException(2006, "more game is turned off");
		}
		if (!isReady()) {
			// Starts a load when none is running, but still throws. The caller tries again once
			// the page is loaded.
			if (!loading && adRequest != null && activity != null) {
				loadAd(null);
			}
			throw new PBException(2005, "ad is not ready");
		}
		// A null placement keeps the current one.
		if (placementId != null) {
			placeId = placementId;
		}
	}

	private BannerAd buildBanner(Activity showOn) {
		if (currentBanner != null) {
			currentBanner.release();
		}
		BannerAd banner = new BannerAd(showOn, getAdType(), handler);
		loadStartTime = System.currentTimeMillis();
		banner.loadWebAd(response);
		currentBanner = banner;
		return banner;
	}

	public void show(ViewGroup rootView, String placementId) throws PBException {
		checkShow(placementId);
		buildBanner(activity).attachTo(rootView);
		handler.sendEmptyMessage(10005);
	}

	public void showFloatView(Activity activity, double widthRatio, String placementId) throws PBException {
		checkShow(placementId);
		setActivity(activity);
		buildBanner(activity).showWindow(activity, widthRatio);
		handler.sendEmptyMessage(10005);
	}

	/** The page on a screen of its own (AdActivity). */
	public void showActivity(Activity activity, String placementId) throws PBException {
		checkShow(placementId);
		Intent intent = new Intent(activity, AdActivity.class);
		// AdResponse must stay Serializable or Parcelable for this putExtra to compile.
		intent.putExtra("response", response);
		intent.putExtra("placementid", placeId);
		intent.putExtra("pubid", getPublisherId());
		intent.putExtra("appv", getAppVersion());
		activity.startActivity(intent);
		handler.sendEmptyMessage(10005);
	}

	/** Opened from a banner's more-game item. */
	public void moregameFromBanner(Activity activity) throws PBException {
		sourceFrom = sourceBanner;
		// Uses the current placement and 0.9 of the width. The source is set just before checkShow
		// reads and resets it.
		showFloatView(activity, 0.9D, placeId);
	}

	public void dismiss() {
		if (currentBanner != null) {
			currentBanner.detach();
			handler.sendEmptyMessage(10006);
			// Reloads only when a banner was shown. A showing in AdActivity has no banner here to
			// dismiss.
			refreshAd();
		}
	}
}
