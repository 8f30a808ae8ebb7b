/*
 * Reached through AdWrapper.show; shows the more-game ad as a float view passing 0.9 and
 * moreGameAdId, and is skipped when the ad switch is off.
 */
package org.cocos2dx.lib;

import com.jalvatia.exception.PBException;

final class ShowRecommendedTask implements Runnable {
	public void run() {
		if(AdWrapper.adSwitchOn){
			try {
				AdWrapper.moreGameAd.showFloatView(PlatformWrapper.getActivity(), 0.9, AdWrapper.moreGameAdId);
			} catch (PBException ex) {
				ex.printStackTrace();
			}
		}
	}
}
