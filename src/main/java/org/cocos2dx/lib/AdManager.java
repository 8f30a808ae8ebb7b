/*
 * Places and removes one shared banner ad view held in the static adView field. Both entry points
 * post runnables to the UI handler, so the view work runs on that thread. AddAdViewRunnable builds
 * the view and calls loadAd, which requests an ad only while the config's ad switch is on.
 * DestroyAdRunnable later destroys the view. The lazily created singleton is every view's ad
 * listener and forwards present and dismiss events to native code.
 */
package org.cocos2dx.lib;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;

import com.cyledor.android.stats.CocoaData;
import com.jalvatia.ads.AdRequest;
import com.jalvatia.ads.AdView;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;

import java.lang.reflect.Method;

public class AdManager implements AdListener{
	private static AdManager instance = null;
	
	static AdView adView;
	static boolean adSwitchOn = true;
	private static void log(String string) {
		PlatformWrapper.LogD("CAdManageWrapper", string);
	}
	
	public static void addJalvaTiaFixed(int ptype){
		log("addJalvaTiaFixed");
		
		// Without a UI handler nothing is posted, so no ad view is created.
		Handler handler = PlatformWrapper.getUIHandler();
		if(null == handler){
			return;
		}
		
		if(isLargeLayout()){
		}
		
		handler.post(new AddAdViewRunnable(ptype));		
	}
	
	static void loadAd() {
		// Rereads the switch on each call and defaults to true when the key is absent. adView must
		// already be assigned by AddAdViewRunnable, because it is used without a check.
		adSwitchOn = CocoaData.getBoolean("adconfig.ad_switch", true);
		if (adSwitchOn) {
			adView.loadAd(new AdRequest());
		}
	}
	
	private static boolean isLargeLayout(){
		boolean isLarge = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			Configuration config = PlatformWrapper.getActivity().getResources().getConfiguration();
			try {
		        // The method is looked up by reflection, and any failure yields false. Below
		        // Honeycomb the lookup is skipped and the result is also false.
		        Method isLayoutSizeAtLeast =
		                    config.getClass().getMethod("isLayoutSizeAtLeast", int.class);
		        Boolean layoutSize = (Boolean) isLayoutSizeAtLeast.invoke(config, Configuration.SCREENLAYOUT_SIZE_XLARGE);
		        isLarge = layoutSize.booleanValue();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	isLarge = false;
		    }	
		}
		
		return isLarge;
	}
	
	public static AdManager getInstance(){
		// Created on the first call; every ad view registers this same instance as its listener.
		if(null == instance){
			instance = new AdManager();
		}
	
		return instance;
	}
	
	public static void initialized() {
		log("initialized");
		if (!isSupportAds()) return;
		
	}
	
	public static boolean isSupportAds() {
		return NativeWrapper.nativeIsSupportAds();
	}
	
	public static void removeJalvaTiaFix(){
		Handler handler = PlatformWrapper.getUIHandler();
		if(null == handler){
			return;
		}

		handler.post(new DestroyAdRunnable());		
	}
	
	@Override
	public void onDismissScreen() {
		log("onDismissScreen");
		NativeWrapper.nativeAdViewWillHide();
	}

	@Override
	public void onFailedToReceiveAd(PBException arg0) {
		log("onFailedToReceiveAd");
	}

	@Override
	public void onPresentScreen() {
		log("onPresentScreen");
		NativeWrapper.nativeAdViewWillShow();
	}

	@Override
	public void onReceiveAd() {
		log("onReceiveAd");
	}
}
