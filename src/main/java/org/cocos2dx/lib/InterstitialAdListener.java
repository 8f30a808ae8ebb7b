/*
 * Interstitial callbacks that only write to the adapter log: dismiss, load failure and successful
 * load each log their event name, while presenting the screen does nothing. The failure exception
 * is not inspected.
 */
package org.cocos2dx.lib;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;

public class InterstitialAdListener implements AdListener {

	final AdWrapper adapter;
    public InterstitialAdListener(AdWrapper adapter){
    	this.adapter = adapter;
    }
	
	@Override
	public void onDismissScreen() {
         AdWrapper.log("onDismissScreen");
	}

	@Override
	public void onFailedToReceiveAd(PBException exception) {
		AdWrapper.log("onFailedToReceiveAd");
	}

	@Override
	public void onPresentScreen() {
		
	}

	@Override
	public void onReceiveAd() {
		AdWrapper.log("onReceiveAd");
	}

}
