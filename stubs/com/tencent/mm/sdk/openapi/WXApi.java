/*
 * STAND-IN for the WeChat SDK's API object (see WXApiFactory). WeChat itself is an app on the
 * device: it counts as installed when the package com.tencent.mm is, and its API as supported when
 * that package's version code is at least MIN_VERSION_CODE. An app id is registered with it by
 * registerApp. send hands a request to it; the answer reaches the handler on the main thread after
 * the call returns:
 * - a share: CODE_OK, or CODE_FAILED when there is neither text nor picture or the picture file is
 *   missing;
 * - a payment: unpaid (CODE_CANCEL, the user left WeChat without paying) unless a test's own call
 *   setPaid(true) makes it CODE_OK; CODE_FAILED without an order id.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class WXApi {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final int MIN_VERSION_CODE = 400;
	private static volatile boolean paid = false;

	private final Context context;
	private final String appId;
	private boolean registered = false;

	WXApi(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/** Set by a test's own call: whether the user pays in WeChat. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public boolean registerApp() {
		registered = !TextUtils.isEmpty(appId) && isInstalled();
		return registered;
	}

	public boolean isInstalled() {
		return wechat() != null;
	}

	public boolean isApiSupported() {
		PackageInfo info = wechat();
		return info != null && info.versionCode >= MIN_VERSION_CODE;
	}

	/** False, with no answer to come, when the app is not registered or WeChat cannot take it. */
	public boolean send(WXRequest request, WXResponseHandler handler) {
		if (!registered || !isApiSupported()) {
			return false;
		}
		int code;
		if (request.orderId == null) {
			boolean noImage = TextUtils.isEmpty(request.imagePath);
			if ((TextUtils.isEmpty(request.text) && noImage) || (!noImage && !new File(request.imagePath).isFile())) {
				code = WXResponse.CODE_FAILED;
			} else {
				code = WXResponse.CODE_OK;
			}
			Log.d("WXApi", "share " + request.text + " " + request.imagePath + " -> " + code);
		} else {
			if (TextUtils.isEmpty(request.orderId)) {
				code = WXResponse.CODE_FAILED;
			} else {
				code = paid ? WXResponse.CODE_OK : WXResponse.CODE_CANCEL;
			}
			Log.d("WXApi", "pay " + request.orderId + " -> " + code);
		}
		new Handler(Looper.getMainLooper()).post(new Answer(handler, new WXResponse(code)));
		return true;
	}

	private PackageInfo wechat() {
		try {
			return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static final class Answer implements Runnable {
		private final WXResponseHandler handler;
		private final WXResponse response;

		Answer(WXResponseHandler handler, WXResponse response) {
			this.handler = handler;
			this.response = response;
		}

		public void run() {
			handler.onResponse(response);
		}
	}
}
