/*
 * Posted from showInnerAd; shows the same interstitial float view as the full-screen task, is
 * skipped when the switch is off, and only prints a PBException.
 */
package org.cocos2dx.lib;

import com.jalvatia.exception.PBException;

final class ShowInnerAdTask implements Runnable {
	public void run() {
		if(AdWrapper.adSwitchOn){
			try {
				AdWrapper.interstitialAd.showFloatView(PlatformWrapper.getActivity(), 0.9, AdWrapper.interstitialAdId);
			} catch (PBException ex) {
				ex.printStackTrace();
			}
		}
	}
}
