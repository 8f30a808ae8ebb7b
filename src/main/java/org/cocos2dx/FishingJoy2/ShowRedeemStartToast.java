package org.cocos2dx.FishingJoy2;

import android.widget.Toast;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * Tells the user a redeem has started; redeemWithCode() posts it before starting the request
 * thread.
 */
final class ShowRedeemStartToast implements Runnable {

	ShowRedeemStartToast() {

	}
	@Override
	public void run() {
		Toast.makeText(PlatformWrapper.getActivity(), R.string.redeemInformText,Toast.LENGTH_SHORT).show();
	}
}
