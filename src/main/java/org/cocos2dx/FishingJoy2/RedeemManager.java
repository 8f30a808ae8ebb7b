/*
 * Runs the redeem-code flow. showRedeemView() queues the prompt, and redeemWithCode() checks the
 * code's stored state in the "RedeemCode" preferences. Unless the code is marked used, it sends a
 * signed status-1 URL through RedeemRequestThread. That thread checks the reply against
 * currentTimestamp, shows the rewards, saves state 3 and sends a status-3 URL. Results and errors
 * reach native code through runnables posted to the GL surface view.
 */
package org.cocos2dx.FishingJoy2;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.NativeWrapper;
import org.cocos2dx.lib.PlatformWrapper;
import org.json.JSONObject;

public class RedeemManager {
	/**
	 * Timestamp of the last URL built. RedeemRequestThread reads it to recheck the reply's sign,
	 * so each buildRedeemUrl() call replaces the value used for that check.
	 */
	static String currentTimestamp = null;

	// {{{ showRedeemError
	static void showRedeemError(String errMessage) {
		// View.post runs ShowFailureToast on the UI thread, which shows the message and reports
		// the failure to native code.
		PlatformWrapper.getCocos2dxGLSurfaceView().post(new ShowFailureToast(errMessage));
	}
	// }}}

	// {{{ cancelRedeem
	public static void cancelRedeem() {
		View view = PlatformWrapper.getCocos2dxGLSurfaceView();
		// Without a GL view, the failure is never reported.
		if ( null != view ) {
		   view.post(new ReportRedeemFailed());
		}
	}
	// }}}

	// {{{ codeStatusText
	private static String codeStatusText(int state) {
		String result = "";
		switch (state) {
		case 1:
			result = "unused";
			break;
		case 2:
			result = "locked";
			break;
		case 3:
			result = "used";
			break;
		}
		return result;
	}
	// }}}

	// {{{ saveRedeemState
	static void saveRedeemState(String code, int status) {
		// Each code string is its own key in a private preferences file.
		SharedPreferences redeemState = PlatformWrapper.getActivity()
				.getSharedPreferences("RedeemCode", 0);
		if (redeemState != null) {
			SharedPreferences.Editor e = redeemState.edit();
			e.putInt(code, status);
			e.commit();
		}
	}
	// }}}

	// {{{ getRedeemState
	// 1 code can use directly
	// 2 code locked now
	// 3 code used
	private static int getRedeemState(String code) {
		SharedPreferences redeemState = PlatformWrapper.getActivity()
				.getSharedPreferences("RedeemCode", 0);
		// A code never seen before defaults to 1, so it is treated as usable.
		int result = 1;
		if (redeemState != null) {
			result = redeemState.getInt(code, 1);
		}
		return result;
	}
	// }}}

	// {{{ connectToURL
	public static String connectToURL(String url) {
		// Returns "" if the connection fails before any response. Otherwise it returns only the
		// first body line. If reading the body fails, the HTTP status message is returned instead.
		String result = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			result = conn.getResponseMessage();
			conn.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			result = reader.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	// }}}

	// {{{ showRedeemView
	public static void showRedeemView() {
		// With no UI handler, the dialog is never shown.
		Handler handler = PlatformWrapper.getUIHandler();

		if (handler != null) {
			handler.post(new RedeemDialogTask());
		}

	}

	// }}}

	// {{{ redeemWithCode
	public static void redeemWithCode(String redeemCode) {
		if (redeemCode != null && redeemCode.length() != 0) {
			int redeemState = getRedeemState(redeemCode);
			String requestURL;
			// A code stored as used (3) fails locally with no request. States 1, 2 or any other
			// value send a status-1 request.
			switch (redeemState) {
			case 3:
				// redeem failed
				showRedeemError(PlatformWrapper.getActivity().getResources()
						.getString(R.string.codeUsedText));
				break;
			default:
				requestURL = buildRedeemUrl(redeemCode, 1);
				PlatformWrapper.getCocos2dxGLSurfaceView().post(new ShowRedeemStartToast());
				logRedeem("request url first time:" + requestURL);
				RedeemRequestThread thread = new RedeemRequestThread(requestURL, redeemCode);
				thread.start();
				break;
			}

		} else {
			// no code now
			cancelRedeem();
		}

	}
	// }}}

	// {{{ buildRedeemUrl
	static String buildRedeemUrl(String redeemCode, int status) {
		// uid is the stored MyGameUserId, or the MAC without colons (for example "aa:bb:cc"
		// becomes "aabbcc"). "sign" is computeHash of the nine fields joined by commas. "sig" is
		// the MD5 of the same fields run together, with sign placed after "from" and the trailing
		// constant appended. Changing the field order changes both values.
		String baseURL = "http://redeem.example:3001/fish2/verifyExchangeCode";
		String mac = PlatformWrapper.getLocalMacAddress();
		String formattedMAC = mac.replaceAll(":", "");
		// Also stores the timestamp in currentTimestamp for the reply check.
		String timestamp = generateTimestamp();
		String sinaUID;
		String from = "sinaweibo";
		if (PlatformWrapper.getStringForKey("MyGameUserId").length() > 0) {
			sinaUID = PlatformWrapper.getStringForKey("MyGameUserId");
		} else {
			sinaUID = formattedMAC;
		}
		String curStatus = codeStatusText(status);
		String path = NativeWrapper.getChannalIDString();
		String appID = PlatformWrapper.getAppID();
		String appVer = NativeWrapper.getVersionName();
		long signValue = computeHash(String.format(
						"%s,%s,%s,%s,%s,%s,%s,%s,%s", formattedMAC, from,
						redeemCode, timestamp, sinaUID, curStatus, path, appID,
						appVer));
		String sigStr = String.format("%d", signValue);
		String md5Str = String.format(
						"%s%s%s%s%s%s%s%s%s%s%s", formattedMAC, from,
						sigStr, redeemCode, timestamp, sinaUID, curStatus, path,
						appID, appVer, "<REDEEM_SIGN_SALT>");
		String sigMD5 = PlatformWrapper.getMd5String(md5Str);
		logRedeem("sig value is " + sigMD5);
		
		String resultURL = String
				.format("%s?mac=%s&from=%s&sign=%s&code=%s&timestamp=%s&uid=%s&status=%s&channel=%s&appid=%s&appVer=%s&sig=%s",
						baseURL, formattedMAC, from, sigStr, redeemCode,
						timestamp, sinaUID, curStatus, path, appID, appVer,
						sigMD5);
		return resultURL;
		
	}
	// }}}
	
	// {{{ generateTimestamp
	private static String generateTimestamp() {
		// Milliseconds since the epoch as a decimal string, for example "1700000000000".
		currentTimestamp = String.format("%d", System.currentTimeMillis()); //android timestamp
		return currentTimestamp;
	}
	// }}}

	// {{{ parseJsonField
	static String parseJsonField(String json, String key) {
		// Returns "" on any parse failure or missing key, so chained lookups on a bad reply all
		// give "". None of them will equal "ok".
		String result = "";
		try {
			JSONObject jsonObj = new JSONObject(json);
			result = jsonObj.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	// }}}

	// {{{ logRedeem
	static void logRedeem(String message) {
		PlatformWrapper.LogD("RedeemWrapper", message);	
	}
	// }}}

	// {{{ computeHash

	// an empty or null value hashes to 1
	static long computeHash(final String value) {
		long hash = 1;
		if ((value != null) && (value.length() != 0)) {
			hash = 0;
			// Walks from the last character to the first. Each step shifts the hash left 6 bits
			// within 28 bits and adds ch plus ch<<14. Any of bits 21 to 27 are then XOR-folded
			// back down. For "A" (65): 0 + 65 + 1064960 = 1065025, which is below 2^21, so g is 0
			// and the result is 1065025.
			for (int i = value.length() - 1; i >= 0; i--) {
				long ch = value.charAt(i);
				hash = (hash << 6 & 0xfffffffL) + ch + (ch << 14);
				long g = hash & 0xfe00000L;
				if (g != 0L)
					hash ^= g >> 21;
			}
		}
		return hash;
	}
	// }}}
	
	// {{{ showRedeemResult
	static void showRedeemResult(int count, boolean isCoin) {
		// Called once per non-zero amount, so a reply with both coins and gold posts two tasks.
		ReportRedeemSuccess task = new ReportRedeemSuccess(count, isCoin);
		PlatformWrapper.getCocos2dxGLSurfaceView().post(task);
	}
	// }}}
	
}
