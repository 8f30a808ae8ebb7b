package com.jalvatia.v4.ads;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import com.jalvatia.ads.AdActivity;
import com.jalvatia.ads.AdContainer;
import com.jalvatia.listener.ResultCallback;

/**
 * An ad inside the game's own list (ad type 5); nothing in the tree creates one. Its page asks
 * for the ad to put on top of the list ("top"); the ad info is handed to the page's callback and
 * to the caller's ResultCallback.
 */
public abstract class InnerAd extends BaseAdView {
	public InnerAd(AdContainer adContainer, Activity activity, String placeId, ViewGroup container) {
		super(adContainer, activity, placeId, container);
	}

	void handleTopAd(String adInfo, String script, ResultCallback callback) {
		// A missing ad info reaches both the page and the callback as an empty string.
		if (adInfo == null) {
			adInfo = "";
		}
		// Only a name AdActivity accepts as a callback is run. The ad info reaches the page
		// URI-encoded, so the page must decode it.
		if (script != null && AdActivity.isCallbackName(script)) {
			runScript(script + "('" + Uri.encode(adInfo) + "')");
		}
		if (callback != null) {
			callback.onResult(adInfo);
		}
	}
}
