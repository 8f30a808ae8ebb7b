/*
 * When the ad switch is on, shows the interstitial as a float view passing 0.9 and
 * interstitialAdId; a PBException is only printed.
 */
package org.cocos2dx.lib;

import com.jalvatia.exception.PBException;

class CheckRewardTask implements Runnable {
	final AdWrapper adapter;
	CheckRewardTask(AdWrapper instance) {
		adapter = instance;
	}
	public void run() {
		if (AdWrapper.adSwitchOn) {
			try {
				AdWrapper.interstitialAd.showFloatView(PlatformWrapper.getActivity(), 0.9, AdWrapper.interstitialAdId);
			} catch (PBException ex) {
				ex.printStackTrace();
			}
		}
	}
}
