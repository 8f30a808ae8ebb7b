/*
 * Builds the ad state on the UI thread, but only when native code reports more-game enabled and
 * isLessThanAndroidSDK233 is false. It creates the AdWrapper instance and registers it with
 * MoreGameWrapper. It creates both ad objects with the publisher id from native code and attaches
 * their listeners. It then loads ads according to the config and subscribes to config changes.
 * Each run replaces all of these static fields.
 */
package org.cocos2dx.lib;

import android.util.Log;

import com.cyledor.android.stats.CocoaData;
import com.jalvatia.ads.InterstitialAd;
import com.jalvatia.ads.MoreGameAd;

final class MoreGameInitTask implements Runnable {
    public void run() {
        if (MoreGameWrapper.enabled() && !PlatformWrapper.isLessThanAndroidSDK233()) {

			Log.d("MoreGameWrapper Initialized","111111111111");
			AdWrapper.instance = new AdWrapper();
			Log.d("MoreGameWrapper Initialized","2222222222222");
			MoreGameWrapper.setCurrentAdapter(AdWrapper.instance);
			Log.d("MoreGameWrapper Initialized","33333333333333");
            AdWrapper.moreGameAd = new MoreGameAd(PlatformWrapper.getActivity());
			Log.d("MoreGameWrapper Initialized","444444444444444");
			AdWrapper.moreGameAd.setPublisherId(NativeWrapper.nativeGetJalvatiaID());
			Log.d("MoreGameWrapper Initialized","555555555555555");
			AdWrapper.moreGameAd.setAdListener(new MoreGameAdListener(AdWrapper.instance));
			Log.d("MoreGameWrapper Initialized","6666666666666666666");
			AdWrapper.interstitialAd = new InterstitialAd(PlatformWrapper.getActivity());
			Log.d("MoreGameWrapper Initialized","777777777777777777");
			AdWrapper.interstitialAd.setPublisherId(NativeWrapper.nativeGetJalvatiaID());
			Log.d("MoreGameWrapper Initialized",NativeWrapper.nativeGetJalvatiaID());
			AdWrapper.interstitialAd.setAdListener(new InterstitialAdListener(AdWrapper.instance));
			Log.d("MoreGameWrapper Initialized","888888888888888888");
			// Must come after both ad objects exist, since loadAdsFromConfig calls loadAd on each.
			AdWrapper.loadAdsFromConfig();
			CocoaData.addConfigListener(new ConfigChangeListener(this));//监听广告配置
			Log.d("MoreGameWrapper Initialized","99999999999999");
        }
    }
}
