/*
 * Registered by MoreGameInitTask; on each config change it re-reads the ad switch and, if it is
 * on, requests both ads again.
 */
package org.cocos2dx.lib;

import com.cyledor.android.stats.CocoaConfigListener;

class ConfigChangeListener implements CocoaConfigListener {
    final MoreGameInitTask initTask;

    ConfigChangeListener(MoreGameInitTask initTask) {
        this.initTask = initTask;
    }

    public void onConfigChanged() {
        AdWrapper.loadAdsFromConfig();
    }

}
