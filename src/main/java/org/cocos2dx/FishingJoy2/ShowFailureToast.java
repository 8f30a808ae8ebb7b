package org.cocos2dx.FishingJoy2;

import android.widget.Toast;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

/**
 * Shows the message and reports the failure to native code. showRedeemError() posts it, so every
 * redeem error does both.
 */
final class ShowFailureToast implements Runnable {
	final private String message;

	ShowFailureToast(String errMessage) {
		this.message = errMessage;
	}

	@Override
	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(), message,Toast.LENGTH_SHORT).show();
		NativeWrapper.nativeRedeemFailed();
	}
}
