package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.NativeWrapper;

/**
 * Posted by cancelRedeem(); tells native code the redeem failed.
 */
final class ReportRedeemFailed implements Runnable {

	ReportRedeemFailed() {

	}

	@Override
	public void run() {
		NativeWrapper.nativeRedeemFailed();
	}
}
