/*
 * Runs on the main looper after DeviceInfo posts it: it creates a throwaway WebView to read the
 * default user-agent string, stores that string in the DeviceInfo's userAgent field and in the
 * "ua" config entry, and then destroys the WebView.
 */
package com.jalvatia.hound.device;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

class UserAgentFetcher implements Runnable{
	/**
	 * The DeviceInfo whose package-private userAgent field this task fills.
	 */
	final DeviceInfo holder;
	final Context ctx;
	
	
	UserAgentFetcher(DeviceInfo obj,Context pContext){
		this.holder = obj;
		this.ctx = pContext;
	}
	
	@Override
	public void run() {
		// The WebView is only used to read its default settings, and it is destroyed right after
		// to release it.
		WebView webView = new WebView(ctx);
		webView.layout(0, 0, 0, 0);
		WebSettings settings = webView.getSettings();
		this.holder.userAgent = settings.getUserAgentString();
		webView.destroy();
		
		ConfigStore store = new ConfigStore(ctx);
		
		// Persists the value so that DeviceInfo.getUA can return it later, including from a new
		// process before this task runs again.
		store.saveStringConfig("ua", this.holder.userAgent);
		
		Logger.d("Environment","ua:" + this.holder.userAgent);
	}

	
}
