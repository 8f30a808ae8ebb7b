/*
 * Handles every message sent to a view's handler, on the thread that created that handler, so work
 * posted from worker threads reaches the view there. Each what code picks one action. 10001 and
 * 10002 deliver a load result from AdLoadForwarder, and 10003 returns a MoreGameFetcher result to
 * the page. 1 and 2 replace the app lists shared by all views, and 10004 to 10007 forward to the
 * AdListener. The rest call a BaseAdView method with values taken from obj, arg1 or the data
 * Bundle. Unknown codes are ignored.
 */
package com.jalvatia.v4.ads;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvatia.data.DownloadedAppInfo;
import com.jalvatia.engine.EngineConfig;
import com.jalvatia.engine.PreDownloadData;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.ResultCallback;
import com.jalvatia.response.AdResponse;
import com.jalvatia.v4.util.Logger;

import java.util.ArrayList;

class AdMessageHandler extends Handler {
	final BaseAdView adView;
	AdMessageHandler(BaseAdView adView){
		this.adView = adView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		String clickUrl = null;
		String adInfo = null;
		switch (msg.what) {
		case 10001:
			Object responseObj = msg.obj;
			// A null or wrong-type obj is dropped silently; on success the subclass handles the
			// response before onAdLoaded runs.
			if (responseObj != null && responseObj instanceof AdResponse) {
				AdResponse response = (AdResponse) responseObj;
				adView.onAdResponse(response);
				adView.onAdLoaded();
			}
			break;
		case 10002:
			Object exceptionObj = msg.obj;
			if (exceptionObj != null && exceptionObj instanceof PBException) {
				PBException ex = (PBException) exceptionObj;
				// The listener hears of the failure first, then the subclass through onAdFailed.
				if (adView.adListener != null)
					adView.adListener.onFailedToReceiveAd(ex);
				adView.onAdFailed(ex);
			}
			break;
		case 1:
			Object objList = msg.obj;
			if (objList != null) {
				// This replaces the list shared by all views; a null obj clears it.
				adView.downloadedApps = (ArrayList<DownloadedAppInfo>) objList;
			} else {
				adView.downloadedApps = null;
			}
			Logger.debug(BaseAdView.TAG, "get downloaded apps:" + adView.downloadedApps);
			break;
		case 2:
			Object values = msg.obj;
			// Unlike case 1, a null obj keeps the previous list.
			if(values!=null){
				adView.preDownloadList = (ArrayList<PreDownloadData>)values;
			}
			break;
		case 10003:
			Bundle data = msg.getData();
			String returnVal = data.getString("result");
			String javascript = data.getString("callback");
			// Nothing is sent when the result is empty or no banner is shown. The result is
			// URL-encoded inside single quotes, e.g. result ok with callback cb loads
			// javascript:cb('ok').
			if(!TextUtils.isEmpty(returnVal)){
				if(adView.currentBanner!=null){
					javascript = "javascript:" + javascript + "('" + Uri.encode(returnVal) + "')";
					adView.currentBanner.loadUrl(javascript);
				}
			}
			break;
		case 10004:
			if (adView.adListener != null) {
				adView.adListener.onReceiveAd();
				Logger.debug(BaseAdView.TAG, "ad:onReceivedAd");
			}
			break;
		case 10005:
			if (adView.adListener != null) {
				adView.adListener.onPresentScreen();
				Logger.debug(BaseAdView.TAG, "ad:onPresentScreen");
			}
			break;
		case 10006:
			if (adView.adListener != null) {
				adView.adListener.onDismissScreen();
				Logger.debug(BaseAdView.TAG, "ad:onDismissScreen");
			}
			break;
		case 10007:
			if (adView.adListener != null) {
				// obj must be a PBException or null here, or the cast throws.
				PBException exception = (PBException) msg.obj;
				adView.adListener.onFailedToReceiveAd(exception);
				Logger.debug(BaseAdView.TAG, "ad:onFailedToReceiveAd");
			}
			break;
		case 10008:
			adView.installBuiltInApp(
					EngineConfig.marketPackageName,
					EngineConfig.defaultApkName, null, true);
			adView.statsReporter.reportAction(adView.getAdType(), 41, 2, 1, "ClickList");
			break;
		case 10009:
			adView.refreshAd();
			break;
		case 10010:
			adView.installPreDownload((PreDownloadData) msg.obj);
			break;
		case 10011:
			Bundle trackParams = msg.getData();
			clickUrl = trackParams.getString("url");
			adInfo = trackParams.getString("adInfo");
			adView.requestDownload(clickUrl, adInfo);
			break;
		case 10012:
			Bundle moreGameParams = msg.getData();
			clickUrl = moreGameParams.getString("url");
			adInfo = moreGameParams.getString("adInfo");
			adView.fetchMoreGame(clickUrl, adInfo);
			break;
		case 10013:
			// An arg1 of 1 means active; any other value means inactive.
			adView.notifyAdState(msg.arg1 == 1);
			break;
		case 10014:
			adView.checkInstalledApps((String)msg.obj);
			break;
		case 10015:
			adView.installApk((String)msg.obj);
			break;
		case 10016:
			Bundle params = msg.getData();
			clickUrl = params.getString("url");
			adInfo = params.getString("adInfo");
			adView.reportLoadTime(clickUrl,adInfo);
			break;
		case 10017:
			Bundle scriptParams = msg.getData();
			adInfo = scriptParams.getString("adInfo");
			// The script runs before loading is set from the isrefreshing flag.
			boolean refreshing = scriptParams.getBoolean("isrefreshing");
			adView.runScript(adInfo);
			adView.setLoading(refreshing);
			break;
		case 10018:
			// Only ad type 2 refreshes on this code; other types ignore it.
			if(adView.getAdType()==2){
				adView.refreshAd();
			}
			break;
		case 10019:
			// The cast relies on the type code: a type 5 view must be an InnerAd.
			if(adView.getAdType()==5){
				Bundle paramStreamTop = msg.getData();
				adInfo = paramStreamTop.getString("adInfo");
				String script = paramStreamTop.getString("callback");
				ResultCallback callback = (ResultCallback)msg.obj;
				((InnerAd)adView).handleTopAd(adInfo, script, callback);
			}
			break;
		case 10020:
            // Loading is cleared before onAdFailed so it no longer blocks a later loadAd; the
            // failure uses code 2010.
            adView.loading = false;
            adView.onAdFailed(new PBException(2010, "Load image time out"));
            break;
		case 10021:
		    // A type 1 view must be an AdViewEngine for this cast.
		    if(adView.getAdType()==1){
                ((AdViewEngine)adView).switchToMarquee();
            }
		    break;
		default:
			break;
		}
	}
	
}
