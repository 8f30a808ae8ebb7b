package org.cocos2dx.ShareKit;

import com.tencent.mm.sdk.openapi.WXApi;
import com.tencent.mm.sdk.openapi.WXApiFactory;
import com.tencent.mm.sdk.openapi.WXRequest;

import java.util.Hashtable;

import org.cocos2dx.lib.PlatformWrapper;

/**
 * Shares to WeChat through the WeChat app. The game's app id is registered with WeChat first; a
 * missing WeChat or one too old for the API gets its toast instead.
 */
public class WeChatShare extends SharerBase {
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private static WXApi api = null;

	private static void log(String message) {
		PlatformWrapper.LogD("SHKWeChat", message);
	}

	static WXApi getApi() {
		if (api == null) {
			api = WXApiFactory.createApi(PlatformWrapper.getActivity(), APP_ID);
		}
		return api;
	}

	public static boolean registerApp() {
		boolean registered = getApi().registerApp();
		log("registerApp " + registered);
		return registered;
	}

	public static boolean isWXSupported() {
		return getApi().isInstalled() && getApi().isApiSupported();
	}

	protected static void handleShareItem(Hashtable item) {
		log("handleShareItem");
		// Installation is checked before API support, so a missing app gets its own toast.
		if (!getApi().isInstalled()) {
			PlatformWrapper.getUIHandler().post(new WeixinNotInstalledToast());
		} else if (!getApi().isApiSupported()) {
			PlatformWrapper.getUIHandler().post(new WeixinApiUnsupportedToast());
		} else if (!registerApp() || !getApi().send(WXRequest.share((String) item.get("title"),
				(String) item.get("image")), new WeChatShareHandler())) {
			// registerApp runs before every send, and send is skipped when it returns false.
			// "title" and "image" must be Strings or the casts throw. The later outcome arrives
			// through WeChatShareHandler.
			PlatformWrapper.getUIHandler().post(new ShareFailedToast());
		}
	}

	public static void shareItem(Hashtable item) {
		log("shareItem:" + item.toString());
		if (enabled()) {
			PlatformWrapper.getUIHandler().post(new WeChatHandleShareTask(item));
		}
	}
}
