package com.jalvatia.v4.ads;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import com.jalvatia.ads.AdActivity;
import com.jalvatia.ads.AdContainer;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.ResultCallback;
import com.jalvatia.response.AdResponse;

/**
 * An ad inside the game's own list (ad type 5), shown in the given container. Its page asks for
 * the ad to put on top of the list ("top"); the ad info is handed to the page's callback and to
 * the caller's ResultCallback.
 */
public class InnerAd extends BaseAdView {
	public InnerAd(AdContainer adContainer, Activity activity, String placeId, ViewGroup container) {
		super(adContainer, activity, placeId, container);
	}

	@Override
	protected int getAdType() {
		return 5;
	}

	@Override
	protected void runScript(String script) {
		if (jsBridge != null) {
			jsBridge.loadUrl("javascript:" + script);
		}
	}

	@Override
	protected void onAdResponse(AdResponse response) {
		if (activity == null || displayContainer == null) {
			return;
		}
		if (jsBridge != null) {
			jsBridge.release();
		}
		jsBridge = new BannerAd(activity, getAdType(), handler);
		loadStartTime = System.currentTimeMillis();
		jsBridge.loadWebAd(response);
		jsBridge.attachTo(displayContainer);
		handler.sendEmptyMessage(10005);
	}

	@Override
	protected void onAdLoaded() {
		loading = false;
		loaded = true;
		handler.sendEmptyMessage(10004);
	}

	@Override
	protected void onAdFailed(PBException ex) {
		loading = false;
		loaded = false;
	}

	@Override
	public void refreshAd() {
		loaded = false;
		loadAd(null);
	}

	void handleTopAd(String adInfo, String script, ResultCallback callback) {
		if (adInfo == null) {
			adInfo = "";
		}
		if (script != null && AdActivity.isCallbackName(script)) {
			runScript(script + "('" + Uri.encode(adInfo) + "')");
		}
		if (callback != null) {
			callback.onResult(adInfo);
		}
	}
}
