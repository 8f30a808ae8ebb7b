/*
 * Shows the more-game ad as a float view passing 0.9, choosing the placement by index. Index 0 and
 * index 1 each map to their own placement string, and any other index shows nothing. The whole
 * task is skipped when the ad switch is off.
 */
package org.cocos2dx.lib;

import com.jalvatia.exception.PBException;

final class ShowInnerRecommendTask implements Runnable {
    final int index;

    ShowInnerRecommendTask(int index) {
        this.index = index;
    }

    public void run() {
        if(AdWrapper.adSwitchOn){
        try {
            if (index == 0)
            {
                AdWrapper.moreGameAd.showFloatView(PlatformWrapper.getActivity(), 0.9, "YOUR_MOREGAME_PLACEMENT_ID");
            }else if (index == 1)
            {
                AdWrapper.moreGameAd.showFloatView(PlatformWrapper.getActivity(), 0.9, "YOUR_INNER_RECOMMEND_PLACEMENT_ID");
            }
        } catch (PBException ex) {
            ex.printStackTrace();
        }
       }
    }
}
