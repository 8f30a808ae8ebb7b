package org.cocos2dx.ShareKit;

import android.content.Intent;

import com.tencent.weibo.sdk.android.api.AuthAPI;
import com.tencent.weibo.sdk.android.api.util.Account;
import com.tencent.weibo.sdk.android.api.util.SharePersistent;

import java.util.Hashtable;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * Shares to Tencent Weibo through ShareTencentActivity, which posts with the account the Tencent
 * SDK keeps; without a valid one the player signs in first. The item waits here until that
 * activity reads it.
 */
public class TencentShare extends SharerBase {
	static final String APP_KEY = "YOUR_TENCENT_APP_KEY";

	private static void log(String message) {
		PlatformWrapper.LogD("SHKTencent", message);
	}

	/**
	 * Replaced by each new share and never cleared here, so it holds the latest item.
	 */
	private static Hashtable pendingItems = null;

	public static Hashtable getShareItem() {
		return pendingItems;
	}

	protected static void handleShareItem(Hashtable item) {
		log("handleShareItem");
		// Offline, the item is dropped with no toast, and the previous pending item stays.
		if (PlatformWrapper.networkAvailable()) {
			pendingItems = item;
			Account account = SharePersistent.getInstance().getAccount(PlatformWrapper.getActivity());
			// A stored valid account skips sign-in. Otherwise TencentAuthCallback goes on after
			// the sign-in.
			if (account != null && account.isValid()) {
				share2Tencent();
			} else {
				AuthAPI.authorize(PlatformWrapper.getActivity(), APP_KEY, new TencentAuthCallback());
			}
		}
	}

	public static void share2Tencent() {
		try {
			Intent intent = new Intent(PlatformWrapper.getActivity(), ShareTencentActivity.class);
			PlatformWrapper.getActivity().startActivity(intent);
		} catch (Exception e) {
			shareFailedNotify();
			e.printStackTrace();
		}
	}

	public static void shareSuccessNotify() {
		// Posted so callers on any thread can report.
		PlatformWrapper.getUIHandler().post(new ShareSuccessToast());
	}

	public static void shareFailedNotify() {
		PlatformWrapper.getUIHandler().post(new ShareFailedToast());
	}

	public static void shareItem(Hashtable item) {
		log("shareItem:" + item.toString());
		// While sharing is disabled the item is dropped.
		if (enabled()) {
			PlatformWrapper.getUIHandler().post(new TencentHandleShareTask(item));
		}
	}
}
