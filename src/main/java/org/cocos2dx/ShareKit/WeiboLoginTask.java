/*
 * Starts Weibo authorization. When the MultiModeLogout flag is set, it calls weiboAuth.anthorize
 * directly. Otherwise it creates an SsoHandler and keeps it in WeiboSharer.ssoHandler, so
 * authorizeCallBack can forward activity results to it.
 */
package org.cocos2dx.ShareKit;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.cocos2dx.lib.PlatformWrapper;

final class WeiboLoginTask implements Runnable {
	@Override
	public void run() {
		if (PlatformWrapper.getBooleanForKey("MultiModeLogout")) {
			WeiboSharer.weiboAuth.anthorize(new AuthDialogListener());
		} else {
		    //sso auth with weibo client
		    WeiboSharer.ssoHandler = 
		    	new SsoHandler(PlatformWrapper.getActivity(), WeiboSharer.weiboAuth);
		    WeiboSharer.ssoHandler.authorize(new AuthDialogListener());
		}
	}
}
