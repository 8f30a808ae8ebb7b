package com.jalvatia.v4.ads;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvatia.ads.AdRequest;
import com.jalvatia.ads.AdView;
import com.jalvatia.engine.PreDownloadData;
import com.jalvatia.exception.PBException;
import com.jalvatia.response.AdResponse;
import com.jalvatia.response.AdResponseItem;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;

import java.io.File;

/**
 * The banner (ad type 1) behind an AdView. A loaded ad replaces the one shown in the view's
 * container; while the view is on screen and the ad active, a new ad is asked for every request
 * interval (each such refresh is counted in tickCount).
 */
public class AdViewEngine extends BaseAdView {
	/**
	 * 1 is the banner. loadAdByType changes it for one load; both the loaded and the failed paths
	 * set it back to 1.
	 */
	private int adType = 1;
	private int requestInterval = 60;
	private int displayTime = 15;
	private boolean receiverRegistered = false;
	private AdResponse lastResponse = null;

	public AdViewEngine(AdView adView, Activity activity, String placementID, FrameLayout container) {
		super(adView, activity, placementID, container);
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
		// With no activity there is nothing to build the banner in, so the response is dropped and
		// lastResponse keeps the older one.
		if (activity == null) {
			return;
		}
		lastResponse = response;
		BannerAd banner = new BannerAd(activity, adType, handler);
		banner.setDisplayTime(displayTime);
		// The load time is measured from here, before the page starts loading.
		loadStartTime = System.currentTimeMillis();
		banner.loadWebAd(response);
		showBanner(banner);
	}

	private void showBanner(BannerAd banner) {
		// The old banner is released before the new one replaces it, so only one stays attached.
		if (currentBanner != null) {
			currentBanner.release();
		}
		currentBanner = banner;
		banner.attachTo(displayContainer);
		handler.sendEmptyMessage(10005);
	}

	@Override
	protected void onAdLoaded() {
		loading = false;
		loaded = true;
		adType = 1;
		handler.sendEmptyMessage(10004);
		scheduleRefresh();
	}

	@Override
	protected void onAdFailed(PBException ex) {
		Logger.debug(TAG, "banner failed:" + ex.getErrorMsg());
		loading = false;
		loaded = false;
		adType = 1;
		scheduleRefresh();
	}

	private void scheduleRefresh() {
		// Any pending refresh is dropped first, so at most one is queued. None is queued while
		// inactive, off screen, or with an interval of 0 or less.
		handler.removeMessages(10009);
		if (active && receiverRegistered && requestInterval > 0) {
			// Seconds to milliseconds in long: 60 gives 60000 ms.
			handler.sendEmptyMessageDelayed(10009, requestInterval * 1000L);
		}
	}

	@Override
	public void refreshAd() {
		handler.removeMessages(10009);
		// A refresh arriving while inactive or off screen is dropped, not deferred. setAdActive or
		// setReceiverRegistered queue the next one.
		if (!active || !receiverRegistered || activity == null) {
			return;
		}
		// Counted before loading, so a refresh that then fails is counted too.
		tickCount++;
		loaded = false;
		loadAd(null);
	}

	public boolean isReady() {
		return loaded && currentBanner != null;
	}

	/** Shows the banner image bundled in the app's assets. */
	public void loadCacheAd() {
		BannerAd banner = new BannerAd(activity, 3, handler);
		banner.showLocalImage(3);
		showBanner(banner);
	}

	/** Loads an ad of another type (4: inner) into this banner. */
	public void loadAdByType(int type) {
		adType = type;
		loaded = false;
		// The earlier request is reused when there is one.
		loadAd(adRequest != null ? adRequest : new AdRequest());
	}

	/** Shows an install banner for a pre-downloaded app, asking for the ready list if none is known. */
	public void loadPreDownAd() {
		if (preDownloadList != null) {
			for (PreDownloadData data : preDownloadList) {
				// Only entries whose APK is already downloaded are tried. The first one that shows
				// wins.
				if (!data.isApkDownloaded()) {
					continue;
				}
				// The APK is looked up in the pre-download folder by the last path segment of its
				// address: ".../game.apk" gives "game.apk".
				String apk = FileUtils.getPreDownloadDir() + File.separator + Uri.parse(data.getUrl()).getLastPathSegment();
				BannerAd banner = new BannerAd(activity, 2, handler);
				try {
					banner.showBanner(apk, placeId, data.getUrl());
					showBanner(banner);
					return;
				} catch (Exception e) {
					// A failing entry is logged and the next one is tried.
					Logger.debug(TAG, "pre-downloaded banner failed:" + e.getMessage());
				}
			}
		}
		// Reached when no entry could be shown, including when the list is known but holds no
		// shown entry.
		if (client != null) {
			client.getPreDownloadReadyAds();
		}
	}

	public void setDisplayTime(int displayTime) {
		this.displayTime = displayTime;
	}

	public void setRequestInterval(int seconds) {
		requestInterval = seconds;
	}

	/** Whether the view is on screen (its screen receiver is registered). */
	public void setReceiverRegistered(boolean registered) {
		receiverRegistered = registered;
		scheduleRefresh();
	}

	/** An inactive banner (screen off, or the page says so) is not refreshed. */
	public void setAdActive(boolean active) {
		this.active = active;
		scheduleRefresh();
	}

	/** Shows the ad's one-line text as a scrolling marquee instead of its page; a click downloads. */
	public void switchToMarquee() {
		// Needs a shown banner and a response with at least one item. Only the first item is used.
		if (currentBanner == null || lastResponse == null || lastResponse.getItems().length == 0) {
			return;
		}
		AdResponseItem item = lastResponse.getItems()[0];
		if (TextUtils.isEmpty(item.getText())) {
			return;
		}
		TextView marquee = new TextView(activity);
		marquee.setText(item.getText());
		marquee.setSingleLine(true);
		marquee.setEllipsize(TruncateAt.MARQUEE);
		// -1 repeats the marquee without end.
		marquee.setMarqueeRepeatLimit(-1);
		// A marquee only scrolls while its view is selected.
		marquee.setSelected(true);
		marquee.setOnClickListener(new MarqueeClick(this, item.getLink()));
		// The banner's page is removed, so the marquee fills the container alone.
		currentBanner.container.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		currentBanner.container.addView(marquee, params);
	}

	static final class MarqueeClick implements View.OnClickListener {
		final AdViewEngine engine;
		final String link;

		MarqueeClick(AdViewEngine engine, String link) {
			this.engine = engine;
			this.link = link;
		}

		@Override
		public void onClick(View v) {
			engine.requestDownload(link, "");
		}
	}
}
