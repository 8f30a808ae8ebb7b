/*
 * Reloads the shared ad view each time the config store reports a change, by calling
 * AdManager.loadAd, which rereads the ad switch.
 */
package org.cocos2dx.lib;

import com.cyledor.android.stats.CocoaConfigListener;

class AdConfigListener implements CocoaConfigListener {
    final AddAdViewRunnable owner;

    AdConfigListener(AddAdViewRunnable runnable) {
        this.owner = runnable;
    }

    @Override
    public void onConfigChanged() {
        AdManager.loadAd();
    }
}
