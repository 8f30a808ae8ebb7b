/*
 * Runs on a worker thread: performs a GET for more-game data, then posts the raw body and the
 * script callback name to the view's handler as message 10003, which passes them on to the page.
 */
package com.jalvatia.v4.ads;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.jalvatia.ads.AdRequest;
import com.jalvatia.v4.net.AdHttpClient;
import com.jalvatia.v4.util.Logger;

class MoreGameFetcher implements Runnable{
	final AdRequest request;
	final String query;
	final String adInfo;
	final BaseAdView adView;
	final String callback;
	
	MoreGameFetcher(BaseAdView adView, AdRequest request, String query, String adInfo, String callback){
		this.adView = adView;
		this.request = request;
		this.query = query;
		this.adInfo = adInfo;
		this.callback = callback;
	}

	@Override
	public void run(){
		String result = null;
		// The query and ad info are appended only when non-empty, e.g. query sp=0&ep=20 and adInfo
		// a=1 add &sp=0&ep=20&a=1.
		String url =request.getUrl() + request.getGetMethodUrl();
		if(!TextUtils.isEmpty(query)){
			url += "&"+query;
		}
		if(!TextUtils.isEmpty(adInfo)){
			url += "&"+adInfo;
		}
		try {
			result = AdHttpClient.getInstance(this.adView.activity).request(String.class, url, "GET", null);
		} catch (Exception e) {
			Logger.debug(BaseAdView.TAG, "moregame getmore failed:"+(TextUtils.isEmpty(e.getMessage())?"":e.getMessage()));
			// A failure still yields a JSON reply, so the page callback gets an answer instead of
			// nothing.
			result = "{\"result\":false,\"err\":2001,\"ver\":1}";
		}
		
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("result", result);
		data.putString("callback",callback);
		message.setData(data);
		message.what = 10003;
		adView.handler.sendMessage(message);
	}
}
