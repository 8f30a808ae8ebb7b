package com.jalvatia.v4.ads;

import android.app.Activity;

import com.jalvatia.ads.AdRequest;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdLoadListener;
import com.jalvatia.response.AdResponse;
import com.jalvatia.v4.net.AdHttpClient;
import com.jalvatia.v4.util.Logger;

/**
 * Asks the ad server for an ad of the view's placement and hands the parsed answer, or the
 * error, to the listener.
 */
class AdLoadTask implements Runnable {
	final Activity activity;
	final AdRequest request;
	final BaseAdView adView;
	final AdLoadListener listener;

	AdLoadTask(Activity activity, AdRequest request, BaseAdView adView, AdLoadListener listener) {
		this.activity = activity;
		this.request = request;
		this.adView = adView;
		this.listener = listener;
	}

	@Override
	public void run() {
		// The placement is taken from the view when the task runs, so the shared request carries
		// this view's placement.
		request.setPlacementID(adView.getPlaceId());
		String url = request.getUrl() + request.getGetMethodUrl();
		try {
			// A PBException from the request or from parsing goes to onFailed. Any other exception
			// leaves the listener untold.
			String text = AdHttpClient.getInstance(activity).request(String.class, url, "GET", null);
			listener.onResponse(AdResponse.parse(text));
		} catch (PBException e) {
			Logger.debug(BaseAdView.TAG, "load ad failed:" + e.getErrorMsg());
			listener.onFailed(e);
		}
	}
}
