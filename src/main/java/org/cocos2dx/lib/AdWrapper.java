/*
 * Static entry points for showing ads. Each public show method logs, then posts a task to the
 * Handler from PlatformWrapper.getUIHandler, so the ad SDK is called on that handler's thread;
 * nothing is posted when the handler is null. The tasks read the static fields here, so
 * MoreGameInitTask must have run first to create the ad objects. The instance methods implement
 * MoreGameAdapter so MoreGameWrapper can route show, checkReward and showInnerRecommend into these
 * same static paths.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.util.Log;

import com.cyledor.android.stats.CocoaData;
import com.jalvatia.ads.AdRequest;
import com.jalvatia.ads.InterstitialAd;
import com.jalvatia.ads.MoreGameAd;

public class AdWrapper implements MoreGameAdapter {

	static AdWrapper instance = null;

	static MoreGameAd moreGameAd;
	static InterstitialAd interstitialAd;
	static String moreGameAdId = "YOUR_MOREGAME_PLACEMENT_ID";
	static String interstitialAdId = "YOUR_INTERSTITIAL_PLACEMENT_ID";


	/**
	 * Starts true; every show task checks it before touching an ad object, and loadAdsFromConfig
	 * overwrites it.
	 */
	static boolean adSwitchOn = true;

	static public void initialized() {
		Handler handler = PlatformWrapper.getUIHandler();
		if (handler != null) {
			handler.post(new MoreGameInitTask());
		}
	}
	
	static void log(String message)
	{
		PlatformWrapper.LogD("PBMoreGameAdapter",message);
	}
	
	static void loadAdsFromConfig() {
		// Runs at init and again on each config change; a missing key keeps ads on because the
		// default passed is true.
		adSwitchOn = CocoaData.getBoolean("adconfig.ad_switch", true);
		Log.d("readFromConfig", "99999999999999"+"   "+adSwitchOn);

		// 默认开启广告
		if (adSwitchOn) {
			moreGameAd.loadAd(new AdRequest());
			interstitialAd.loadAd(new AdRequest());
		}
	}
	
	static public void showFullScreenAdView() {
		log("showFullScreenAdView");
		
		Handler handler = PlatformWrapper.getUIHandler();
		if (handler != null) {
			handler.post(new ShowFullScreenTask());
		}
		
	}

	static public void showInnerAd() {
		log("showInnerAd");
		
		Handler handler = PlatformWrapper.getUIHandler();
		if (handler != null) {
			handler.post(new ShowInnerAdTask());
		}
	}

	/**
	 * The type is passed through unchanged, and ShowInnerRecommendTask shows something only for 0
	 * or 1.
	 */
	static public void showInnerRecommendAd(int type) {
		log("showInnerRecommend");
		 
		Handler handler = PlatformWrapper.getUIHandler();
		if (handler != null) {
			handler.post(new ShowInnerRecommendTask(type));
		}
	}

	static public void showRecommendedView() {
		Handler handler = PlatformWrapper.getUIHandler();
		if (handler != null) {
			handler.post(new ShowRecommendedTask());
		}
	}

	@Override
	public void show() {
		showRecommendedView();
	}

	@Override
	public void release() {
		
	}

	@Override
	public void enableLogging(boolean enable) {
	}
	
	@Override
	public void checkReward()
	{
		Handler handler = PlatformWrapper.getUIHandler();
		if(handler != null) {
			handler.post(new CheckRewardTask(this));
		}
	}

	@Override
	public void showInnerRecommend(int type) {
		showInnerRecommendAd(type);
	}
}
