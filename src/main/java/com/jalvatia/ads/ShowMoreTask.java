package com.jalvatia.ads;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.jalvatia.v4.net.AdHttpClient;
import com.jalvatia.v4.util.Logger;

/**
 * Asks the ad server for more items of the more-game page (evt 9) and hands the answer, or an
 * error answer, to the page's callback (10003).
 */
class ShowMoreTask implements Runnable {
	final AdActivity activity;
	final AdRequest request;
	final String query;
	final String adInfo;
	final String callback;

	ShowMoreTask(AdActivity activity, AdRequest request, String query, String adInfo, String callback) {
		this.activity = activity;
		this.request = request;
		this.query = query;
		this.adInfo = adInfo;
		this.callback = callback;
	}

	@Override
	public void run() {
		// The extra query and adInfo are joined raw with "&", so they must already be URL-encoded.
		String url = request.getUrl() + request.getGetMethodUrl();
		if (!TextUtils.isEmpty(query)) {
			url += "&" + query;
		}
		if (!TextUtils.isEmpty(adInfo)) {
			url += "&" + adInfo;
		}
		String result;
		try {
			result = AdHttpClient.getInstance(activity).request(String.class, url, "GET", null);
		} catch (Exception e) {
			Logger.debug("CoCoAdSDK-AdActivity", "show more failed:" + e.getMessage());
			// On any failure the page still gets an answer shaped like a server error, so its
			// callback is still called.
			result = "{\"result\":false,\"err\":2001,\"ver\":1}";
		}
		// The answer goes back through the activity's handler, which is the one that touches the
		// WebView.
		Message message = activity.handler.obtainMessage(10003);
		Bundle data = new Bundle();
		data.putString("result", result);
		data.putString("callback", callback);
		message.setData(data);
		message.sendToTarget();
	}
}
