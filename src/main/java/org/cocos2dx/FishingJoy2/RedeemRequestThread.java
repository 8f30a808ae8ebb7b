/*
 * Sends one redeem request off the UI thread and acts on the reply. The reply's "result" field is
 * itself a JSON string with status, info and sign. On "ok", it rechecks the sign locally before
 * granting anything.
 */
package org.cocos2dx.FishingJoy2;

import org.cocos2dx.lib.PlatformWrapper;

final class RedeemRequestThread extends Thread {
	private final String requestUrl;
	private final String redeemCode;

	RedeemRequestThread(String url, String code) {
		this.requestUrl = url;
		this.redeemCode = code;
	}

	public void run() {
		String response = RedeemManager.connectToURL(requestUrl);
		RedeemManager.logRedeem("response value is " + response);
		// resultValue is nested JSON text, so every field below is parsed out of it again.
		String resultValue = RedeemManager.parseJsonField(response, "result");
		String statusValue = RedeemManager.parseJsonField(resultValue, "status");
		if (statusValue.equals("ok")) {
			String infoValue = RedeemManager.parseJsonField(resultValue,
					"info");
			String signValue = RedeemManager.parseJsonField(resultValue,
					"sign");
			String coinValue = RedeemManager.parseJsonField(infoValue, "coin");
			String goldValue = RedeemManager.parseJsonField(infoValue, "gold");
			// Hashes "coin,gold,timestamp" with the timestamp stored when the request URL was
			// built. The reward is granted only if this equals the server's sign.
			long tmpSign = RedeemManager.computeHash(String.format("%s,%s,%s",
					coinValue, goldValue, RedeemManager.currentTimestamp));
			String localSign = String.format("%d", tmpSign);
			RedeemManager.logRedeem("current time stamp is " + RedeemManager.currentTimestamp);
			RedeemManager.logRedeem("local sign is :" + localSign);
			RedeemManager.logRedeem("remote sign is :" + signValue);
			if (localSign.equals(signValue)) {
				int coinCount = Integer.parseInt(coinValue);
				// Zero amounts are skipped, so a reply with 0 coins and 0 gold shows nothing but
				// still marks the code used.
				if (coinCount != 0) {
					RedeemManager.showRedeemResult(coinCount, true);
				}
				int goldCount = Integer.parseInt(goldValue);
				if (goldCount != 0) {
					RedeemManager.showRedeemResult(goldCount, false);
				}
				// State 3 is stored before the status-3 report is sent, so the code counts as used
				// locally even if that report fails.
				RedeemManager.saveRedeemState(redeemCode, 3);
				// Building this URL overwrites currentTimestamp. Its reply is discarded.
				String usedURL = RedeemManager.buildRedeemUrl(redeemCode, 3);
				RedeemManager.logRedeem("usedURL is "+ usedURL);
				RedeemManager.connectToURL(usedURL);

			} else {
				RedeemManager.showRedeemError(PlatformWrapper.getActivity()
						.getResources()
						.getString(R.string.serverResponseFiasco));
			}
		} else if (statusValue.equals("code used")) {
			// The server's "code used" answer is also saved, so later attempts fail without a
			// request.
			RedeemManager.saveRedeemState(redeemCode, 3);
			RedeemManager.showRedeemError(PlatformWrapper.getActivity()
					.getResources().getString(R.string.codeUsedText));
		} else {
			RedeemManager.showRedeemError(PlatformWrapper.getActivity()
					.getResources().getString(R.string.serverResponseFiasco));
		}
	}
}
