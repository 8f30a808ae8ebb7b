package org.cocos2dx.lib;

/**
 * Tells native code that the VIP state under "VipInfo" has changed.
 */
final class VipInfoUpdateTask implements Runnable {
    public void run() {
        // Posted through the GL view by VipInfoThread once VipInfo is stored.
        NativeWrapper.nativeUpdateVipInfo();
    }
}
