/*
 * Shows a toast for one redeem result, then reports the amount and type to native code.
 */
package org.cocos2dx.FishingJoy2;

import android.widget.Toast;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;

final class ReportRedeemSuccess implements Runnable {
	private final int coinAmount;
	private final boolean isGold;

	ReportRedeemSuccess(int count, boolean isCoin) {
		this.coinAmount = count;
		// The flag is stored inverted: a coin result gives false, a gold result gives true.
		this.isGold = !isCoin;
	}

	@Override
	public void run() {
		String displayMessage;
		// 499 without the "isActivate" flag shows the not-activated notice, and 777 shows the
		// compensation notice. Any other amount shows the formatted coin or gold message.
		if ( coinAmount == 499 && !PlatformWrapper.getBooleanForKey("isActivate") )
		{
			Toast.makeText(PlatformWrapper.getActivity(), R.string.notActivateText, Toast.LENGTH_SHORT).show();
		} else if ( coinAmount == 777 )
		{
			Toast.makeText(PlatformWrapper.getActivity(), R.string.coinCompensateText, Toast.LENGTH_SHORT).show();
		} else {
			if (isGold) {
				displayMessage = String
						.format(PlatformWrapper.getActivity().getResources()
								.getString(R.string.redeemSuccessfulGold),
								coinAmount);
			} else {
				displayMessage = String
						.format(PlatformWrapper.getActivity().getResources()
								.getString(R.string.redeemSuccessfulCoins),
								coinAmount);
			}
			Toast.makeText(PlatformWrapper.getActivity(), displayMessage,
					Toast.LENGTH_SHORT).show();
		}
		
		// Runs in every branch, including the not-activated one.
		NativeWrapper.nativeRedeemSuccess(coinAmount, isGold);
	}
}
