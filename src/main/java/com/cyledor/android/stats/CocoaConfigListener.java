package com.cyledor.android.stats;

// 配置更新的回调
public interface CocoaConfigListener {

    /**
     * Called after a query answer has stored config for the appId this listener was added under.
     */
    void onConfigChanged();
}
