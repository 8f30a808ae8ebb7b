package com.jalvatia.ads;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvatia.data.DownloadedAppInfo;

import java.util.ArrayList;

/**
 * The messages of the full-screen page in AdActivity: its page commands (see AdWebView), the
 * show-more answer (10003) and the engine's downloaded-apps list (1).
 */
class AdMessageHandler extends Handler {
	final AdActivity activity;

	AdMessageHandler(AdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 1:
			// Replaces the list shared by every AdActivity; msg.obj must be an ArrayList, and its
			// element type is not checked here.
			AdActivity.downloadedApps = (ArrayList<DownloadedAppInfo>) msg.obj;
			break;
		case 10003:
			String result = data.getString("result");
			String callback = data.getString("callback");
			// Nothing is sent when the result is empty, the callback name fails isCallbackName, or
			// the page's WebView is gone.
			if (!TextUtils.isEmpty(result) && AdActivity.isCallbackName(callback) && activity.webView != null) {
				activity.webView.loadUrl("javascript:" + callback + "('" + Uri.encode(result) + "')");
			}
			break;
		case 10006:
			activity.finish();
			break;
		case 10011:
			// The url and adInfo come from the message bundle and may be null.
			activity.loadAdUrl(data.getString("url"), data.getString("adInfo"));
			break;
		case 10012:
			activity.showMore(data.getString("url"), data.getString("adInfo"));
			break;
		case 10014:
			activity.checkInstalledApps((String) msg.obj);
			break;
		case 10016:
			activity.reportUrl(data.getString("url"), data.getString("adInfo"));
			break;
		default:
			break;
		}
	}
}
