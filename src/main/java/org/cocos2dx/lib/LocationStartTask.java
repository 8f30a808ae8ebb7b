package org.cocos2dx.lib;

import org.cocos2dx.FishingJoy2.GameActivity;

/**
 * Calls initCMSMS on the current activity, which must be a GameActivity or the cast throws.
 */
final class LocationStartTask implements Runnable {
    public void run() {
        ((GameActivity) PlatformWrapper.getActivity()).initCMSMS();
    }
}
